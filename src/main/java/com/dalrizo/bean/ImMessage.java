/*
 * Models a pushed IM message: sender, client, avatar and name sit at the top level, and the body
 * (type, content, time, red-packet id and extra content) sits in the nested Message.
 */
package com.dalrizo.bean;

/**
 * 推送来的一条 IM 消息（JSON 键即字段名）；message 为消息正文部分，
 * 其 dateTime 为 "yyyy-MM-dd HH:mm:ss"，expandContent 为群信息的 JSON 字符串。
 */
public class ImMessage {
	private String groupId;
	private String sender;
	private String client;
	private String headImg;
	private String userName;
	private Message message;

	public String getGroupId() {
		return groupId;
	}

	/**
	 * groupId and Message.dateTime are the only fields with setters, so they are the only ones the
	 * methods here can change after the object is built.
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSender() {
		return sender;
	}

	public String getClient() {
		return client;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getUserName() {
		return userName;
	}

	public Message getMessage() {
		return message;
	}

	/**
	 * 消息正文：类型（text/voice/image/hongbao/share）、内容、时间、红包 id、扩展内容。
	 */
	public static class Message {
		private String type;
		private String content;
		private String dateTime;
		private String hid;
		/**
		 * Kept as a raw string, so its JSON has to be parsed separately.
		 */
		private String expandContent;

		public String getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getDateTime() {
			return dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public String getHid() {
			return hid;
		}

		public String getExpandContent() {
			return expandContent;
		}
	}
}
