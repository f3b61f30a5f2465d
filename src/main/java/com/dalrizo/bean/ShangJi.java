/*
 * Holds one business-opportunity post as string fields plus its image list. Only the like count
 * has a setter, so it is the one field callers can change after the object is built.
 */
package com.dalrizo.bean;

import java.util.List;

/**
 * 商机：update_time 为秒数，img_arr 为图片列表。
 */
public class ShangJi {
	private String id;
	private String user_id;
	private String user_name;
	private String headimg;
	private String region;
	private String type_name;
	private String content;
	private String update_time;
	private String like;
	private String comment_sum;
	private List<ShangjiImage> img_arr;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getRegion() {
		return region;
	}

	public String getType_name() {
		return type_name;
	}

	public String getContent() {
		return content;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getLike() {
		return like;
	}

	public String getComment_sum() {
		return comment_sum;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it also change this
	 * post.
	 */
	public List<ShangjiImage> getImg_arr() {
		return img_arr;
	}

	public void setLike(String like) {
		this.like = like;
	}
}
