package com.dalrizo.bean;

/**
 * 发出的红包：hid 为红包 id，msg 为留言。
 */
public class Hongbao {
	private String hid;
	private String msg;

	public String getHid() {
		return hid;
	}

	public String getMsg() {
		return msg;
	}
}
