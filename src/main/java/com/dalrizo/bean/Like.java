/*
 * Holds the like or favorite count as a string.
 */
package com.dalrizo.bean;

/**
 * 点赞/收藏后的数量。
 */
public class Like {
	private String like;

	public String getLike() {
		return like;
	}
}
