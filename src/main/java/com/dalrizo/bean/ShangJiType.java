/*
 * Maps one row of the shangji_type table through xUtils annotations. Because autoGen is false,
 * type_id is a primary key the caller must set before saving.
 */
package com.dalrizo.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商机类型：type_id 为数字串（也用作单选按钮的 id）。
 */
@Table(name = "shangji_type")
public class ShangJiType {

	@Column(name = "type_id", isId = true, autoGen = false)
	private String type_id;

	@Column(name = "name")
	private String name;

	public String getType_id() {
		return type_id;
	}

	public String getName() {
		return name;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
