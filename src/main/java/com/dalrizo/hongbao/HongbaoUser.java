/*
 * Serializable name and avatar of a red-packet sender or claimer.
 */
package com.dalrizo.hongbao;

import java.io.Serializable;

/**
 * 红包的发出者或领取者。
 */
public class HongbaoUser implements Serializable {
	private String user_name;
	private String headimg;

	public String getUser_name() {
		return user_name;
	}

	public String getHeadimg() {
		return headimg;
	}
}
