/*
 * Holds a contact's name, number and remark for writing into the phone's address book; the remark
 * can be set but has no getter here.
 */
package com.dalrizo.bean;

/**
 * 要写入手机通讯录的联系人。
 */
public class InsetPhoneNum {
	private String name;
	private String num;
	private String remarck;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setRemarck(String remarck) {
		this.remarck = remarck;
	}
}
