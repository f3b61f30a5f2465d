/*
 * Callback for FlingAnimation: onMove with each step's distance, onComplete on the step that ends
 * it.
 */
package com.dalrizo.GestureImageView;

public interface FlingAnimationListener {

	void onMove(float distanceX, float distanceY);

	void onComplete();
}
