/*
 * Moves a fling forward step by step: each update turns the current velocities into a distance for
 * the elapsed time, reports it to the listener, then shrinks both velocities by factor.
 */
package com.dalrizo.GestureImageView;

public class FlingAnimation implements Animation {
	private float factor = .95f;
	private float threshold = 10f;
	private float velocityX, velocityY;
	private FlingAnimationListener listener;
	public boolean update(GestureImageView view, long deltaTimeMillis) {
		float delta = deltaTimeMillis / 1000f;
		float distanceX = velocityX * delta;
		float distanceY = velocityY * delta;

		velocityX *= factor;
		velocityY *= factor;

		// deltaTimeMillis is used as elapsed milliseconds: at 16 with velocityX 1000, distanceX is
		// 16 and velocityX drops to 950. Both axes must stay above threshold after decay, so a
		// velocityY of 10 ends the fling at once.
		boolean cont = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		if(listener != null) {
			listener.onMove(distanceX, distanceY);
			if(!cont) listener.onComplete();
		}
		return cont;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
