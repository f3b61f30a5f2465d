/*
 * Callback receiving a zoom scale with pivot point px, py, plus onComplete.
 */
package com.dalrizo.GestureImageView;

public interface ZoomAnimationListener {

	void onZoom(float scale, float px, float py);

	void onComplete();
}
