/*
 * Drives the business-post publishing screen under Robolectric against the server reached through
 * api and signIn. Every test signs in. profiled also gives the user a region and an industry and
 * stores that profile as the only LoginInfo row. ready opens the screen, waits for the publish
 * count, picks the second kind and types the text. The tests cover three outcomes: a profile
 * without region and industry is turned away, picked pictures are published with the text, and an
 * expired token leads to the login screen.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class ShangjiFabuActivityTest extends AppTestCase {

    /** A signed-in user whose profile has a region and an industry, stored as RegionActivity stores it. */
    private LoginInfo profiled() throws Exception {
        LoginInfo me = signIn();
        CommUtil.onSaveBussinessType(api("businessType", null).get("data").toString());
        CommUtil.onSaveIndustry(api("contactsIndustry", null).get("data").toString());
        JsonObject data = api("updateUserInfo", me.getAccess_token(), "region", "211", "industry", "1")
                .getAsJsonObject("data");
        // The update response is parsed into a LoginInfo and given the signed-in token, because
        // later requests take their token from Appconfig.loginInfo.
        LoginInfo info = new Gson().fromJson(data, LoginInfo.class);
        info.setAccess_token(me.getAccess_token());
        // Dropping the table before saving leaves exactly one LoginInfo row, and
        // Appconfig.loginInfo is read back from it so memory and storage agree.
        CommUtil.onGetDb().dropTable(LoginInfo.class);
        CommUtil.onGetDb().save(info);
        Appconfig.loginInfo = CommUtil.onGetDb().selector(LoginInfo.class).findFirst();
        return Appconfig.loginInfo;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Opens the screen, waits for the count, picks 求购 and types the text. */
    private ShangjiFabuActivity ready(String text) {
        ShangjiFabuActivity a = Robolectric.buildActivity(ShangjiFabuActivity.class).setup().get();
        // Waiting for the count of 10 lets the screen's startup request finish before the clicks
        // below.
        waitUntil(() -> ((TextView) a.findViewById(R.id.tv_fabu_num)).getText().toString().equals("可发布次数 10"));
        a.findViewById(R.id.btn_kind).performClick();
        // The kind button opens a popup list, and position 1 in it is 求购, as the button text then
        // shows.
        ListView kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        kinds.performItemClick(null, 1, 1);
        assertEquals("求购", ((TextView) a.findViewById(R.id.btn_kind)).getText().toString());
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        return a;
    }

    /** A small picture in the media store, as the picker hands it back. */
    private static Uri png(int n, int color) throws Exception {
        // The width of 40 + n gives each picture its own size, and one coloured pixel gives it its
        // own content. The file is named n, and the returned URI ends in the same id; for example,
        // n = 2 gives a 42 by 30 image at id 2.
        BufferedImage img = new BufferedImage(40 + n, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, color);
        ImageIO.write(img, "png", DeviceMedia.file(String.valueOf(n)));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n);
    }

    @Test
    public void incompleteProfileAsksToCompleteItAndCloses() throws Exception {
        // Without profiled the profile lacks region and industry, so the SweetAlert dialog appears
        // as soon as the screen opens.
        signIn();
        ShangjiFabuActivity a = Robolectric.buildActivity(ShangjiFabuActivity.class).setup().get();
        assertEquals("资料不完整", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("请完善资料后再发布商机", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        confirmDialog();
        assertTrue(a.isFinishing());
    }

    @Test
    public void publishUploadsPickedPicturesWithTheText() throws Exception {
        LoginInfo me = profiled();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        ShangjiFabuActivity a = ready("收购二手机床");
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", png(1, 0xff0000));
        clip.addItem(new ClipData.Item(png(2, 0x00ff00)));
        clip.addItem(new ClipData.Item(png(3, 0x0000ff)));
        picked.setClipData(clip);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        // Four cells are the three picked pictures plus the one cell there before. A dialog that
        // exists but no longer shows marks the end of loading them.
        waitUntil(() -> grid.getAdapter().getCount() == 4 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        // Deleting the picture at position 1 leaves two pictures, so the post must carry exactly
        // two images.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_delete).performClick();
        assertEquals(3, grid.getAdapter().getCount());

        a.findViewById(R.id.tv_fabu).performClick();
        waitForToast("发布成功");
        assertTrue(a.isFinishing());
        // The post must be this user's only one, with type 2 for the kind chosen in ready and
        // region 211 from profiled.
        JsonArray mine = api("businessList", null, "user_id", me.getUser_id()).getAsJsonArray("data");
        assertEquals(1, mine.size());
        JsonObject post = mine.get(0).getAsJsonObject();
        assertEquals("收购二手机床", post.get("content").getAsString());
        assertEquals("2", post.get("type_id").getAsString());
        assertEquals("211", post.get("region_id").getAsString());
        assertEquals(2, post.getAsJsonArray("img_arr").size());
    }

    @Test
    public void expiredLoginOnPublishLeadsToLogin() throws Exception {
        profiled();
        ShangjiFabuActivity a = ready("合作开店");
        // The token is spoiled only after the count has loaded, so only the publish request meets
        // the expired login.
        Appconfig.loginInfo.setAccess_token("expired");
        a.findViewById(R.id.tv_fabu).performClick();
        // Each check guards the next: a missing dialog or title view would make dialogText fail,
        // so the wait keeps polling until the expired-login dialog is up.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(cn.pedant.SweetAlert.R.id.title_text) != null
                    && dialogText(cn.pedant.SweetAlert.R.id.title_text).startsWith("登陆信息已过期");
        });
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
    }
}
