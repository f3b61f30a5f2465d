/*
 * A Serializable holder for a generic item's id, name, content and parameter name, plus a boolean
 * result flag, all read and written through plain getters and setters.
 */
package com.dalrizo.bean;

import java.io.Serializable;

/**
 * 通用列表项（名称、内容、id、参数名），也用来带回一个结果标志。
 */
public class Common implements Serializable {
	private String id;
	private String name;
	private String content;
	private String param;
	/**
	 * False until setbResult is called, since a boolean field defaults to false.
	 */
	private boolean bResult;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getParam() {
		return param;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public boolean isbResult() {
		return bResult;
	}

	public void setbResult(boolean bResult) {
		this.bResult = bResult;
	}
}
