/*
 * Checks ImageViewActivity's pager of pictures. Three PNGs are saved on the test server and passed
 * as a ShangjiImage list with a start index. A hand-built one-finger swipe then moves the
 * ViewPager one page, and a two-finger spread zooms the shown GestureImageView. Touch events come
 * from touch(), the pager's scroll is advanced frame by frame on the main looper, and scaleX reads
 * the image matrix so the zoom can be compared before and after.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrizo.GestureImageView.GestureImageView;
import com.dalrizo.bean.ShangjiImage;
import com.dalrizo.fragment.ImageViewFragment;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class ImageViewActivityTest extends AppTestCase {

    /**
     * Each picture is 200+n pixels wide by 150 high, so the three differ; the string saveUpload
     * returns becomes the img value the fragments load.
     */
    private String picture(int n) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200 + n, 150, BufferedImage.TYPE_INT_RGB), "png", out);
        return server.saveUpload("view" + n + ".png", out.toByteArray());
    }

    /** The picture view of the page now shown. */
    private static GestureImageView shown(ImageViewActivity a, String url) {
        // Matches fragments by imgUrl rather than by pager position, because the pager also keeps
        // neighbouring pages' fragments. A fragment with no view yet is skipped, so null means the
        // page is not ready.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageViewFragment && url.equals(((ImageViewFragment) f).imgUrl) && f.getView() != null) {
                return (GestureImageView) f.getView();
            }
        }
        return null;
    }

    /**
     * Builds one MotionEvent with one finger pointer per x value, ids 0, 1 and so on, all at y
     * 200. down is when the gesture started and t is this event's offset from it.
     */
    private static MotionEvent touch(long down, int t, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, down + t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The horizontal scale of the view's image matrix. */
    private static float scaleX(GestureImageView view) {
        // getValues fills the nine entries of the 3x3 matrix, and MSCALE_X is the horizontal scale
        // among them.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void swipeMovesToTheNextPictureAndPinchZoomsIt() throws Exception {
        // The img values are the saved uploads, turned into ShangjiImage objects through Gson as a
        // server list would be.
        String json = "[{\"img\":\"" + picture(1) + "\"},{\"img\":\"" + picture(2) + "\"},{\"img\":\"" + picture(3) + "\"}]";
        ArrayList<ShangjiImage> images = new Gson().fromJson(json, new TypeToken<ArrayList<ShangjiImage>>() {
        }.getType());
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent().putExtra("list", images).putExtra("index", 1)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Index 1 opens the middle picture; the indicator has one child per picture, three here.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
        waitUntil(() -> shown(a, images.get(1).getImg()) != null && shown(a, images.get(1).getImg()).getDrawable() != null);

        long down = SystemClock.uptimeMillis();
        // One finger moves from x 280 to x 20 in 10 ms steps: a 260-pixel leftward drag, fast
        // enough to fling to the next page. The first event is DOWN, the last UP and the rest
        // MOVE.
        float[] xs = {280, 240, 160, 60, 20};
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(touch(down, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i]));
        }
        // Sixty frames of 16 ms give about a second for the settle scroll to end before the
        // current item is checked.
        for (int frame = 0; frame < 60; frame++) { // the frames that draw the pager run its scroller
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        assertEquals(2, pager.getCurrentItem());
        waitUntil(() -> shown(a, images.get(2).getImg()) != null && shown(a, images.get(2).getImg()).getDrawable() != null);

        GestureImageView view = shown(a, images.get(2).getImg());
        // The scale after the image is fitted to the view is the baseline for the zoom check.
        float fitted = scaleX(view);
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 60));
        // The second finger joins at x 260. Its pointer index 1 is shifted into the action, as
        // ACTION_POINTER_DOWN requires.
        view.dispatchTouchEvent(touch(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        // The fingers spread apart, 60→-140 and 260→460, so their gap grows from 200 to 600
        // pixels, three times the start.
        view.dispatchTouchEvent(touch(down, 20, MotionEvent.ACTION_MOVE, 10, 310));
        view.dispatchTouchEvent(touch(down, 30, MotionEvent.ACTION_MOVE, -60, 380));
        view.dispatchTouchEvent(touch(down, 40, MotionEvent.ACTION_MOVE, -140, 460));
        view.dispatchTouchEvent(touch(down, 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -140, 460));
        view.dispatchTouchEvent(touch(down, 60, MotionEvent.ACTION_UP, -140));
        // Requires the zoom to exceed 1.5 times the fitted scale; the message shows both values if
        // it fails.
        assertTrue("scale " + scaleX(view) + " of " + fitted, scaleX(view) > 1.5f * fitted);
        // Once zoomed wider than the view, the image must be able to scroll horizontally in at
        // least one direction.
        assertTrue(view.canScrollHorizontally(1) || view.canScrollHorizontally(-1));
    }
}
