/*
 * Serializable carrier of a payment outcome code and message. MainTabShop turns it into JSON for
 * the web page and treats a missing object as code -1.
 */
package com.dalrizo.bean;

import java.io.Serializable;

/**
 * 支付结果：resultCode "0" 成功，"1" 确认中，"-1" 失败或取消。
 */
public class ZhifuBaoResult implements Serializable {
	private String resultCode;
	private String message;

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
