/*
 * Stores what one list row draws and links to, with no logic: each getter returns the last value
 * set, and unset fields keep Java defaults (null, false, 0).
 */
package com.dalrizo.model;

/**
 * Plain view-state holder; setters store values as given and nothing ties selectDrawable to
 * bSelect, so callers keep them consistent.
 */
public class MyCenter {

	/**
	 * URL, webRightName and webRightUrl stay null until set, so readers must handle a row that
	 * never received them.
	 */
	private String URL;
	private String webRightName;
	private String webRightUrl;
	/**
	 * 判断头像：YES：头像 否则：其它
	 */
	private boolean head;
	/**
	 * 是否有新消息
	 */
	private boolean newMessage;
	/**
	 * 个人默认的头像
	 */
	private int drawable;
	/**
	 * 这个人员对象的名字
	 */
	private String name;
	/**
	 * 在地址簿选中某一项
	 */
	private boolean bSelect;
	/**
	 * 在选中的情况下，数字框显示的序号
	 */
	private int selectDrawable;

	public String getWebRightName() {
		return webRightName;
	}

	public void setWebRightName(String webRightName) {
		this.webRightName = webRightName;
	}

	public String getWebRightUrl() {
		return webRightUrl;
	}

	public void setWebRightUrl(String webRightUrl) {
		this.webRightUrl = webRightUrl;
	}

	public boolean isbSelect() {
		return bSelect;
	}

	public void setbSelect(boolean bSelect) {
		this.bSelect = bSelect;
	}

	public int getSelectDrawable() {
		return selectDrawable;
	}

	/**
	 * Any int is stored without a range check, and it is not reset when setbSelect(false) is
	 * called.
	 */
	public void setSelectDrawable(int selectDrawable) {
		this.selectDrawable = selectDrawable;
	}

	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNewMessage() {
		return newMessage;
	}

	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}
	
	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}


}
