package com.dalrizo.GestureImageView;

/**
 * Stepped repeatedly until update returns false. FlingAnimation reads the time argument as
 * milliseconds elapsed since the previous step.
 */
public interface Animation {
	/**
	 * Return true if the animation should continue running.
	 */
	boolean update(GestureImageView view, long currentTimeMillis);
}
