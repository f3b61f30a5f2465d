/*
 * Maps a stranger's conversation to the xUtils table im_new_renmai, holding its latest message's
 * text, time, sender, avatar, name, type and direction. Because groupId is a key the database does
 * not generate, a later message for the same conversation carries the same key as the earlier row.
 * Only content, avatar, sender, type and user name have getters; groupId, selfid, client,
 * dateTime, isCommessage and shorttime can only be written.
 */
package com.dalrizo.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 陌生人发来的消息：每个会话一行（groupId 为主键），selfid 为所属登录用户。
 */
@Table(name = "im_new_renmai")
public class ImNewRenmai {

	@Column(name = "groupId", isId = true, autoGen = false)
	private String groupId;

	@Column(name = "selfid")
	private String selfid;

	@Column(name = "client")
	private String client;

	@Column(name = "content")
	private String content;

	@Column(name = "dateTime")
	private String dateTime;

	@Column(name = "headImg")
	private String headImg;

	@Column(name = "userName")
	private String userName;

	@Column(name = "sender")
	private String sender;

	@Column(name = "type")
	private String type;

	/**
	 * Defaults to false, which marks the message as not received.
	 */
	@Column(name = "isCommessage")
	private boolean isCommessage;

	/**
	 * A long, so rows can be ordered by number rather than by the dateTime text.
	 */
	@Column(name = "shorttime")
	private long shorttime;

	public String getContent() {
		return content;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getSender() {
		return sender;
	}

	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setIsCommessage(boolean isCommessage) {
		this.isCommessage = isCommessage;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setShorttime(long shorttime) {
		this.shorttime = shorttime;
	}

	public void setSelfid(String selfid) {
		this.selfid = selfid;
	}
}
