/*
 * Maps a last-chosen value to the xUtils table recent_record, keyed by a type_id the database does
 * not generate, so each type holds one content string.
 */
package com.dalrizo.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 最近一次选择记录：每个 type_id 一行。
 */
@Table(name = "recent_record")
public class RecentRecord {

	@Column(name = "type_id", isId = true, autoGen = false)
	private String type_id;

	@Column(name = "content")
	private String content;

	public String getContent() {
		return content;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
