/*
 * Maps one stored chat message to the xUtils table im_message_all. Each row holds the conversation
 * id, client, text, time, the sender's avatar, id and name, the message type, the direction, a
 * red-packet id and a local media path. Values go in through setters one by one and come back out
 * through getters. id and client have no getters in this class.
 */
package com.dalrizo.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一条聊天记录：id 为本地自增主键（按它排先后），groupId 为所属会话；
 * isCommessage 为 true 表示收到的消息，voicedir 为语音/图片下载后的本地文件。
 */
@Table(name = "im_message_all")
public class ImMessageAll implements Serializable {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "groupId")
	private String groupId;

	@Column(name = "client")
	private String client;

	@Column(name = "content")
	private String content;

	/**
	 * The time is kept as text, not as a number, so ordering by it follows string order.
	 */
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
	 * The getter is isCommessage() and the setter is setIsCommessage. False, the default, marks a
	 * message as not received.
	 */
	@Column(name = "isCommessage")
	private boolean isCommessage;

	/**
	 * Links a message to its red packet and stays null unless setHid is called.
	 */
	@Column(name = "hid")
	private String hid;

	/**
	 * Stays null until setVoicedir records a local file path.
	 */
	@Column(name = "voicedir")
	private String voicedir;

	public String getGroupId() {
		return groupId;
	}

	public String getContent() {
		return content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getHid() {
		return hid;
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

	public String getVoicedir() {
		return voicedir;
	}

	public boolean isCommessage() {
		return isCommessage;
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

	public void setHid(String hid) {
		this.hid = hid;
	}

	public void setVoicedir(String voicedir) {
		this.voicedir = voicedir;
	}
}
