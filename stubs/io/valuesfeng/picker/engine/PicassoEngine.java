// Stand-in for AndroidPicturePicker's PicassoEngine: the thumbnail engine the caller names; the
// system picker used by the Picker stand-in draws its own thumbnails, so it holds nothing.
package io.valuesfeng.picker.engine;

public class PicassoEngine {
}
