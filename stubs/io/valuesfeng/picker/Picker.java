// Stand-in for AndroidPicturePicker's Picker: starts the system image picker (ACTION_GET_CONTENT,
// image/*, several allowed) for a result; PicturePickerUtils.obtainResult keeps at most count() of them.
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;

import io.valuesfeng.picker.engine.PicassoEngine;

public class Picker {
    /** The count of the last picker started; read by PicturePickerUtils.obtainResult. */
    public static volatile int lastCount = Integer.MAX_VALUE;

    private final Activity activity;
    private int count = 1;

    private Picker(Activity activity) {
        this.activity = activity;
    }

    public static Picker from(Activity activity) {
        return new Picker(activity);
    }

    public Picker count(int count) {
        this.count = count;
        return this;
    }

    public Picker enableCamera(boolean enable) {
        return this; // the system picker offers its own sources
    }

    public Picker setEngine(PicassoEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        lastCount = count;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
