/*
 * Tests MyInfoActivity, the user's own profile list. Rows are read and tapped through the adapter,
 * and each screen the activity starts (EditInfoActivty, RegionActivity, IndustryActivity,
 * ClipImageActivity) is built from the started intent and driven until it finishes. Results are
 * checked in three places: the row text, the locally stored LoginInfo, and the profile the server
 * returns from updateUserInfo. The avatar tests go through the bottom sheet found by find() and
 * feed PNGs written with ImageIO as the picked or captured picture. One of them holds the server
 * lock while the screen is paused and stopped.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalrizo.bean.ContactsIndustry;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.eweima.CreateImageActivity;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class MyInfoActivityTest extends AppTestCase {

    /**
     * Clicks with a view the adapter builds for that position, so it works before the list has
     * laid out any children; the position is also passed as the id.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads tv_content from a freshly built row view of the activity's listview.
     */
    private static String row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_content)).getText()
                .toString();
    }

    /**
     * Depth-first search of the view tree for the first ListView backed by a SimpleAdapter. The
     * avatar sheet's list is taken to be the first one found.
     */
    private static ListView find(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof SimpleAdapter) {
            return (ListView) view;
        }
        // A view that is not a ViewGroup ends the loop at once, so leaves that are not a matching
        // list return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the avatar and then an entry of its bottom sheet (拍照, 从相册中选取, 取消); returns the started intent. */
    private static Intent chooseAvatarSource(MyInfoActivity a, int position) {
        a.findViewById(R.id.iv_image).performClick();
        tap(find(a.getWindow().getDecorView()), position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void writePng(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /**
     * The server-side profile, used to confirm that each edit reached the server and not just the
     * local database.
     */
    private JsonObject serverProfile(LoginInfo me) throws Exception {
        return api("updateUserInfo", me.getAccess_token()).getAsJsonObject("data");
    }

    @Test
    public void rowsShowProfileAndTitleEditIsSavedAndShown() throws Exception {
        LoginInfo me = signIn();
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity a = c.get();
        // For a fresh account, rows 0 and 2 both show the mobile phone; row 1 opens the "company"
        // edit.
        assertEquals(me.getMobile_phone(), row(a, 0));
        assertEquals(me.getMobile_phone(), row(a, 2));
        tap(a.findViewById(R.id.listview), 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("company", intent.getStringExtra("param"));
        EditInfoActivty edit = Robolectric.buildActivity(EditInfoActivty.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText("总经理");
        edit.findViewById(R.id.btn_send).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("总经理", serverProfile(me).get("company").getAsString());
        // The new value must be saved both on the server and in the local LoginInfo.
        assertEquals("总经理", CommUtil.onGetDb().selector(LoginInfo.class).findFirst().getCompany());
        // Pausing and resuming makes the screen reread its rows, so row 1 now shows the edited
        // value.
        c.pause().resume();
        assertEquals("总经理", row(a, 1));

        // Row 3 opens CreateImageActivity.
        tap(a.findViewById(R.id.listview), 3);
        assertEquals(CreateImageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void regionDrillsDownToDistrictAndIsSaved() throws Exception {
        LoginInfo me = signIn();
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        tap(a.findViewById(R.id.listview), 5);
        RegionActivity region = Robolectric.buildActivity(RegionActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        ListView list = region.findViewById(R.id.listview);
        // The region list starts with three entries. Tapping position 2 and then position 1 leaves
        // a single district, and picking it finishes the screen.
        assertEquals(3, list.getAdapter().getCount());
        tap(list, 2); // 广东
        tap(list, 1); // 深圳
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0); // 南山区
        waitUntil(region::isFinishing);
        // The server keeps the region as its id "421", while the local profile keeps the
        // district's name.
        assertEquals("421", serverProfile(me).get("region").getAsString());
        assertEquals("南山区", CommUtil.onGetDb().selector(LoginInfo.class).findFirst().getRegion_name());
    }

    @Test
    public void industryPickIsSaved() throws Exception {
        LoginInfo me = signIn();
        // The industries are copied from the contactsIndustry API into the local database before
        // the screen opens, so the pick at position 2 can be matched to the third stored row.
        for (JsonElement e : api("contactsIndustry", null).getAsJsonArray("data")) {
            CommUtil.onGetDb().save(new Gson().fromJson(e, ContactsIndustry.class));
        }
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        tap(a.findViewById(R.id.listview), 4);
        IndustryActivity industry = Robolectric.buildActivity(IndustryActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        tap(industry.findViewById(R.id.listview), 2);
        waitUntil(industry::isFinishing);
        String picked = CommUtil.onGetDb().selector(ContactsIndustry.class).findAll().get(2).getName();
        assertEquals(picked, CommUtil.onGetDb().selector(LoginInfo.class).findFirst().getIndustry_name());
        assertEquals(picked, serverProfile(me).get("industry_name").getAsString());
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
        LoginInfo me = signIn();
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity a = c.get();
        // Position 1 of the sheet starts a chooser intent for picking from the gallery.
        Intent pick = chooseAvatarSource(a, 1);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File picture = File.createTempFile("picked", ".png");
        writePng(picture, 12, 8);
        // A 12x8 PNG in a temporary file is returned as the picked data, and the activity answers
        // by starting the crop screen.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.btn_clip_ok).performClick();
        // Inside the lock, the crop result is delivered and the test waits until loadingFragment
        // changes, which shows the upload has begun. The screen is then paused, stopped and its
        // state saved before the lock is released.
        synchronized (server) { // the upload is answered once the user has left the screen
            shadowOf(a).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
            Object saving = ReflectionHelpers.getField(a, "loadingFragment");
            waitUntil(() -> ReflectionHelpers.getField(a, "loadingFragment") != saving);
            c.pause().stop().saveInstanceState(new Bundle());
        }
        ImageView shown = a.findViewById(R.id.iv_image);
        // The avatar is only checked once it has been replaced by a BitmapDrawable, which shows
        // the upload answer was handled.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String url = serverProfile(me).get("headimg").getAsString();
        // The server's headimg must lie under its /data/headimg/ path, and the same URL must be
        // stored locally.
        assertTrue(url.startsWith(server.baseUrl() + "/data/headimg/"));
        assertEquals(url, CommUtil.onGetDb().selector(LoginInfo.class).findFirst().getHeadimg());
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        signIn();
        // Registers DeviceMedia under MediaStore's authority for the camera path. The test then
        // writes the photo itself at DeviceMedia.scanned.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        Intent camera = chooseAvatarSource(c.get(), 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(DeviceMedia.scanned);
        writePng(photo, 12, 8);
        Thread.sleep(2);
        // The activity is rebuilt through saved state, and the camera result carries no data, so
        // the photo's Uri given to the crop screen has to come back from that state.
        MyInfoActivity a = c.recreate().get(); // made anew while the camera was open
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.getData());
    }
}
