/*
 * One Serializable type serves both a red packet and a claim record; fields a given form does not
 * use stay null.
 */
package com.dalrizo.hongbao;

import java.io.Serializable;

/**
 * 红包信息：红包本身（user、amount、msg）或一个领取记录（user、money）。
 */
public class HongBaoInfo implements Serializable {
	private HongbaoUser user;
	private String amount;
	private String money;
	private String msg;

	public HongbaoUser getUser() {
		return user;
	}

	public String getAmount() {
		return amount;
	}

	public String getMoney() {
		return money;
	}

	public String getMsg() {
		return msg;
	}
}
