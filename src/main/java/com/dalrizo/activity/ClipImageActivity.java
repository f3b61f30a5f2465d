/*
 * The crop square lives in bitmap coordinates: cropX and cropY are its top-left corner and
 * cropSide its side. The layout listener sizes a centred frame to 90% of the layout's smaller side
 * and derives viewScale, so the square exactly fills the frame. Dragging moves the square against
 * the finger within the bitmap's bounds, and onSetMatrix redraws after each change. Dragging has
 * no effect until the first layout sets viewScale. onClip cuts the square from the decoded bitmap,
 * shrinks it to at most 640 pixels and writes a JPEG.
 */
package com.dalrizo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片裁剪：显示getData()的图片和正方形裁剪框，拖动图片选择裁剪区域，确定后把裁剪结果写入缓存文件，
 * 以setData(Uri.fromFile(file))返回RESULT_OK。extra "type"：2为群头像(CreateGroupActivity)，其他为个人头像(MyInfoActivity)。
 */
@ContentView(R.layout.activity_clip_image)
public class ClipImageActivity extends BaseActivity {
	/** 裁剪结果的最大边长，调用方还会再压缩 */
	private static final int MAXOUTSIZE = 640;
	/** 源图解码的最大边长 */
	private static final int MAXDECODESIZE = 1280;
	@ViewInject(R.id.tv_title)
	private TextView titleTextView;
	@ViewInject(R.id.fl_clip)
	private FrameLayout clipLayout;
	@ViewInject(R.id.iv_clip)
	private ImageView imageView;
	@ViewInject(R.id.v_clip_frame)
	private View frameView;
	/**
	 * The decoded, possibly downsampled image; both the display and the crop use its pixels.
	 */
	private Bitmap bitmap;
	/** 裁剪区域（位图坐标）：左上角与边长 */
	private float cropX, cropY, cropSide;
	/** 位图到屏幕的缩放、裁剪框边长 */
	private float viewScale;
	/**
	 * Stays 0 until the first layout, and viewScale stays 0 with it, which disables dragging.
	 */
	private int frameSize;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText(getIntent().getIntExtra("type", 0) == 2 ? "裁剪群头像" : "裁剪头像");
		bitmap = onDecode(getIntent().getData());
		if (bitmap == null) {
			showToast("图片读取失败");
			finish();
			return;
		}
		// 初始裁剪区域：居中的最大正方形
		cropSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
		cropX = (bitmap.getWidth() - cropSide) / 2;
		cropY = (bitmap.getHeight() - cropSide) / 2;
		imageView.setImageBitmap(bitmap);
		clipLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Integer math: a 1080-wide, 1500-tall layout gives 1080 * 9 / 10 = 972.
				int size = Math.min(right - left, bottom - top) * 9 / 10;
				if (size != frameSize) {
					frameSize = size;
					// With a 972 frame and a 600 side the scale is 1.62.
					viewScale = frameSize / cropSide;
					// Posted so the frame's new size is applied after the current layout pass
					// instead of during it.
					frameView.post(new Runnable() {
						@Override
						public void run() {
							frameView.setLayoutParams(new FrameLayout.LayoutParams(frameSize, frameSize, Gravity.CENTER));
							onSetMatrix();
						}
					});
				}
			}
		});
		clipLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// 拖动图片即反向移动裁剪区域
					if (viewScale > 0) {
						// Dividing by viewScale turns screen pixels into bitmap pixels: a 162 px
						// drag right at 1.62 moves cropX 100 left. The clamp keeps the square
						// inside the bitmap.
						cropX = Math.max(0, Math.min(bitmap.getWidth() - cropSide, cropX - (event.getX() - lastX) / viewScale));
						cropY = Math.max(0, Math.min(bitmap.getHeight() - cropSide, cropY - (event.getY() - lastY) / viewScale));
						onSetMatrix();
					}
					// Updated even when dragging is disabled, so the first real move has no jump.
					lastX = event.getX();
					lastY = event.getY();
					break;
				}
				// Consuming the down event is what brings the following move events.
				return true;
			}
		});
	}

	/** 让裁剪区域正好落在居中的裁剪框里 */
	private void onSetMatrix() {
		Matrix matrix = new Matrix();
		// Scales, then shifts so that bitmap point (cropX, cropY) lands on the frame's top-left.
		// For example, (1080 - 972) / 2 = 54, and 54 - 200 * 1.62 gives a shift of -270.
		matrix.postScale(viewScale, viewScale);
		matrix.postTranslate((clipLayout.getWidth() - frameSize) / 2f - cropX * viewScale,
				(clipLayout.getHeight() - frameSize) / 2f - cropY * viewScale);
		imageView.setImageMatrix(matrix);
	}

	private Bitmap onDecode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, and the stream is reopened because that
			// pass consumed it.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles until the longer side is at most 1280: a 4000 px side goes 4000, 2000, 1000,
			// giving 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAXDECODESIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			// Null for undecodable data, which onCreate handles by closing the screen.
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Event(value = { R.id.btn_clip_cancel, R.id.btn_clip_ok }, type = View.OnClickListener.class)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_clip_cancel:
			finish();
			break;
		case R.id.btn_clip_ok:
			onClip();
			break;
		}
	}

	/** 裁剪并保存，返回文件Uri */
	private void onClip() {
		int side = (int) cropSide;
		// The clamps keep cropX + cropSide within the width and cropY + cropSide within the
		// height, so the truncated square stays inside the bitmap.
		Bitmap clip = Bitmap.createBitmap(bitmap, (int) cropX, (int) cropY, side, side);
		// Only larger crops are scaled down; smaller ones keep their size.
		if (side > MAXOUTSIZE) {
			clip = Bitmap.createScaledBitmap(clip, MAXOUTSIZE, MAXOUTSIZE, true);
		}
		// A fixed name in the cache directory, so each crop overwrites the last.
		File file = new File(getCacheDir(), "clipImage.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			showToast("裁剪失败" + e.toString());
			return;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		intent.setData(Uri.fromFile(file));
		setResult(RESULT_OK, intent);
		finish();
	}
}
