/*
 * Read-only mapping of a tel_location row keyed by a number prefix. The location text is returned
 * as stored, with no trimming here.
 */
package com.dalrizo.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 号码归属地（随应用发布的只读表）：_id 为手机号前 7 位，location 如 "北京移动"
 * （末两字为运营商，TelLocation 显示时去掉）。
 */
@Table(name = "tel_location")
public class TelLocationDb {

	@Column(name = "_id", isId = true, autoGen = false)
	private String id;

	@Column(name = "location")
	private String location;

	public String getLocationString() {
		return location;
	}
}
