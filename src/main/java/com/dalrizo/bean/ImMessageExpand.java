/*
 * Plain data holder for three group values attached to a message (a name, an image and an id),
 * each a String set and read through accessor pairs with no checks.
 */
package com.dalrizo.bean;

public class ImMessageExpand {
	private String exGroupName;
	private String exGroupImg;
	private String exGroupId;

	public String getExGroupName() {
		return exGroupName;
	}

	public void setExGroupName(String exGroupName) {
		this.exGroupName = exGroupName;
	}

	public String getExGroupImg() {
		return exGroupImg;
	}

	public void setExGroupImg(String exGroupImg) {
		this.exGroupImg = exGroupImg;
	}

	public String getExGroupId() {
		return exGroupId;
	}

	public void setExGroupId(String exGroupId) {
		this.exGroupId = exGroupId;
	}

}
