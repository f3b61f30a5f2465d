/*
 * Carries one comment's author id, name and avatar, its text and its creation time. Replies are
 * nested as further Comment objects, each of which may hold its own reply list.
 */
package com.dalrizo.bean;

import java.util.List;

/**
 * 商机评论：reply 为对这条评论的回复，create_time 为秒数。
 */
public class Comment {
	private String user_id;
	private String user_name;
	private String headimg;
	private String content;
	private String create_time;
	private List<Comment> reply;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public List<Comment> getReply() {
		return reply;
	}
}
