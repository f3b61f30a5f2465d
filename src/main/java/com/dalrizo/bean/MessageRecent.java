/*
 * Maps one recent-conversation entry to the xUtils table message_recent. It holds the last
 * message's text, time, sender, avatar, name, type and direction, plus an unread count. Because
 * groupId is a key the database does not generate, saving a new last message for the same
 * conversation reuses the earlier row's key. selfid, isCommessage and shorttime have setters but
 * no getters here.
 */
package com.dalrizo.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 最近会话：每个会话一行，groupId（单聊 "自己#对方"，群聊为 IM 群 id）即主键；
 * selfid 为所属登录用户，shorttime 为最后一条消息的毫秒时间。
 */
@Table(name = "message_recent")
public class MessageRecent implements Serializable {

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
	 * Defaults to false; as in ImMessageAll, true marks the last message as received.
	 */
	@Column(name = "isCommessage")
	private boolean isCommessage;

	/**
	 * Starts at 0 when never set. setUnread replaces the value outright, so raising the count
	 * means reading getUnread first.
	 */
	@Column(name = "unread")
	private int unread;

	@Column(name = "shorttime")
	private long shorttime;

	public String getClient() {
		return client;
	}

	public String getContent() {
		return content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getGroupId() {
		return groupId;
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

	public int getUnread() {
		return unread;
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

	/**
	 * Overwrites the count with no bounds check, so any int, including a negative one, is stored
	 * as given.
	 */
	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setShorttime(long shorttime) {
		this.shorttime = shorttime;
	}

	public void setSelfid(String selfid) {
		this.selfid = selfid;
	}
}
