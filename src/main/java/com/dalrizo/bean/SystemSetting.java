/*
 * Holds two settings flags as raw Strings, unparsed, so callers compare the text themselves; any
 * value, including null, is stored as given.
 */
package com.dalrizo.bean;

public class SystemSetting {
	private String is_allow;
	private String is_pay_password;

	public String getIs_allow() {
		return is_allow;
	}

	public void setIs_allow(String is_allow) {
		this.is_allow = is_allow;
	}

	public String getIs_pay_password() {
		return is_pay_password;
	}

	public void setIs_pay_password(String is_pay_password) {
		this.is_pay_password = is_pay_password;
	}
}
