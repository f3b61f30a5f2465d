/*
 * Maps a group category's id and name to the xUtils table groups_type, with type_id as a key the
 * database does not generate.
 */
package com.dalrizo.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群类别。
 */
@Table(name = "groups_type")
public class GroupsType {

	@Column(name = "type_id", isId = true, autoGen = false)
	private String type_id;

	@Column(name = "type_name")
	private String type_name;

	public String getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}
}
