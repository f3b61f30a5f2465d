/*
 * Drives CreateGroupActivity's form: the name comes from EditInfoActivty, the type from
 * SelectItemActivity, and the head picture from the gallery or the camera, then through
 * ClipImageActivity. Each child screen is built on the intent CreateGroupActivity started, and its
 * result code and data are fed back through answer, following the order the real screens would.
 * Success is checked on the server and in the local GroupSearch table. The camera test registers
 * DeviceMedia under the media store authority so the photo's scan and lookup resolve to a local
 * file.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.GroupsType;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class CreateGroupActivityTest extends GroupTestCase {

    /** Hands the activity what the screen it started for a result gave back. */
    private static void answer(Activity activity, Intent started, Activity screen) {
        // Copies the result code and result intent from the child screen's shadow into the
        // activity's onActivityResult for the started intent.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps 拍照 (0) or 从相册中选取 (1) in the head picture's sheet; returns what it started. */
    private static Intent headFrom(CreateGroupActivity activity, int position) {
        // The head button opens a dialog list; tapping an entry starts the capture or the picker,
        // and the intent it started is returned.
        activity.findViewById(R.id.ibtn_head).performClick();
        tap(activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list), position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int types() {
        try {
            // Counts the group types stored locally, treating a null result as zero; the checked
            // exception is wrapped so the count can be used inside a waitUntil lambda.
            List<GroupsType> types = CommUtil.onGetDb().selector(GroupsType.class).findAll();
            return types == null ? 0 : types.size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Name and type through their pickers, as the user fills them in. */
    private static void fillNameAndType(CreateGroupActivity activity, String name) {
        // The type picker lists the stored types, so the test waits until all three are saved
        // before using it.
        waitUntil(() -> types() == 3);
        tap(activity.findViewById(R.id.listview), 0);
        Intent nameIntent = shadowOf(activity).getNextStartedActivity();
        EditInfoActivty edit = Robolectric.buildActivity(EditInfoActivty.class, nameIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        edit.findViewById(R.id.btn_send).performClick();
        answer(activity, nameIntent, edit);
        assertEquals(name, text(activity.findViewById(R.id.listview), 0, R.id.tv_content));

        tap(activity.findViewById(R.id.listview), 1);
        Intent typeIntent = shadowOf(activity).getNextStartedActivity();
        SelectItemActivity select = Robolectric.buildActivity(SelectItemActivity.class, typeIntent).setup().get();
        // Position 2 is the type shown as 兴趣爱好, which the server later stores as type_id "3".
        tap(select.findViewById(R.id.listview), 2);
        answer(activity, typeIntent, select);
        assertEquals("兴趣爱好", text(activity.findViewById(R.id.listview), 1, R.id.tv_content));
    }

    @Test
    public void createWithNameTypeCroppedPictureAndIntroduction() throws Exception {
        JsonObject user = use(account());
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        String name = "made" + newMobile();
        fillNameAndType(activity, name);

        // Position 1 is the gallery, which opens a chooser.
        Intent pick = headFrom(activity, 1);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File picked = File.createTempFile("picked", ".png");
        // A 12 by 8 picture is cropped and uploaded; the server copy is 8 by 8, the square of the
        // shorter side.
        Files.write(picked.toPath(), png(12, 8));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.btn_clip_ok).performClick();
        answer(activity, crop, clip);
        // fileImage is set only once the cropped picture has been handled, so the test reads it by
        // reflection and waits for it before sending.
        waitUntil(() -> ReflectionHelpers.getField(activity, "fileImage") != null);

        ((EditText) activity.findViewById(R.id.et_interduce)).setText("about it");
        activity.findViewById(R.id.tv_send).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JsonArray mine = api("groupsList", token(user)).getAsJsonArray("data");
        assertEquals(1, mine.size());
        JsonObject group = mine.get(0).getAsJsonObject();
        assertEquals(name, group.get("group_name").getAsString());
        assertEquals("3", group.get("type_id").getAsString());
        assertEquals("about it", group.get("introduce").getAsString());
        try (InputStream in = new URL(group.get("img").getAsString()).openStream()) {
            Bitmap head = BitmapFactory.decodeStream(in);
            assertEquals(8, head.getWidth());
            assertEquals(8, head.getHeight());
        }
        // Creating the group also saves it locally as a single GroupSearch with the server's
        // group_id.
        List<GroupSearch> stored = CommUtil.onGetDb().selector(GroupSearch.class).findAll();
        assertEquals(1, stored.size());
        assertEquals(group.get("group_id").getAsString(), stored.get(0).getGroup_id());
    }

    @Test
    public void incompleteFormIsRefused() throws Exception {
        JsonObject user = use(account());
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        // With nothing filled in, send is refused; it is refused again with name and type set but
        // no picture, and no group reaches the server.
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals("请将资料填写完整", ShadowToast.getTextOfLatestToast());
        fillNameAndType(activity, "nohead" + newMobile());
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals("请将资料填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, api("groupsList", token(user)).getAsJsonArray("data").size());
    }

    @Test
    public void cameraPictureGoesToCropAndCanceledPickDoesNot() throws Exception {
        use(account());
        // Registers DeviceMedia so the camera's file output is scanned to a content Uri, and the
        // path it was given is kept in DeviceMedia.scanned.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        ActivityController<CreateGroupActivity> controller = Robolectric.buildActivity(CreateGroupActivity.class).setup();
        CreateGroupActivity activity = controller.get();
        // A canceled gallery result must not start the crop screen.
        shadowOf(activity).receiveResult(headFrom(activity, 1), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent camera = headFrom(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written at the path the activity gave the media scan, where the camera
        // would have saved it.
        File photo = new File(DeviceMedia.scanned);
        Files.write(photo.toPath(), png(12, 8));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop screen is started with type 2 for the head picture.
        assertEquals(2, crop.getIntExtra("type", 0));

        camera = headFrom(activity, 0); // the screen is made anew while the camera is open
        Thread.sleep(2);
        // The result reaches the recreated instance, which must still crop the same photo, so the
        // photo's path has to outlive the old instance.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), shadowOf(activity).getNextStartedActivity().getData());
    }
}
