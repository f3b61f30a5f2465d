// Stand-in for AndroidPicturePicker's PicturePickerUtils: the picked image URIs of a picker result.
package io.valuesfeng.picker.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import io.valuesfeng.picker.Picker;

import java.util.ArrayList;
import java.util.List;

public class PicturePickerUtils {
    /** The URIs from the clip data, or else the data URI; at most the count the picker was started with. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < Picker.lastCount; i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
