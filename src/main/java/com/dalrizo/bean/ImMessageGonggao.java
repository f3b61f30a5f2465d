package com.dalrizo.bean;

/**
 * 推送的公告：带 "pushObject" 键，其余键与 ImMessage 相同，
 * 所以 toJson 后可直接按 ImMessage 解析。
 */
public class ImMessageGonggao {
	private String groupId;
	private String sender;
	private String client;
	private String headImg;
	private String userName;
	private ImMessage.Message message;
}
