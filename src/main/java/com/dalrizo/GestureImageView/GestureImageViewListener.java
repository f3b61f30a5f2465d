/*
 * Callback interface for touch, scale and position changes; onTouch takes y before x.
 */
package com.dalrizo.GestureImageView;

public interface GestureImageViewListener {
	void onTouch(float y, float x);

	void onScale(float scale);

	void onPosition(float x, float y);
}
