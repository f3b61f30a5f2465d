package com.dalrizo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactory {
	/**
	 * 按尺寸压缩图片: decodes the picture at imgPath scaled down (aspect kept) to fit within
	 * pixelW x pixelH; a smaller picture keeps its size.
	 */
	public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int sample = 1;
		while (w / (sample * 2) >= pixelW || h / (sample * 2) >= pixelH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(pixelW / bitmap.getWidth(), pixelH / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
