/*
 * Maps one industry's id, name and introduction to a row of the xUtils table contacts_industry.
 */
package com.dalrizo.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 人脉行业。
 */
@Table(name = "contacts_industry")
public class ContactsIndustry {

	/**
	 * With autoGen = false the database assigns no key, so the id given through setId is the
	 * primary key.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id;

	@Column(name = "name")
	private String name;

	@Column(name = "introduce")
	private String introduce;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
