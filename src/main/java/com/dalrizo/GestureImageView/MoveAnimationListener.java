/*
 * Callback that receives an x, y pair through onMove.
 */
package com.dalrizo.GestureImageView;

public interface MoveAnimationListener {

	void onMove(float x, float y);
}
