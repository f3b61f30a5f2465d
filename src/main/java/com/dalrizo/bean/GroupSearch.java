/*
 * Maps a group's server id, IM id, name, image, introduction, member count, rank and type name to
 * the xUtils table group_search. The class offers only getters.
 */
package com.dalrizo.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群组：group_id 为服务器的群 id（本地主键），groupId 为 IM 群 id。
 */
@Table(name = "group_search")
public class GroupSearch implements Serializable {

	/**
	 * autoGen = false stores the server's group id as the key unchanged, so no two rows share a
	 * group_id.
	 */
	@Column(name = "group_id", isId = true, autoGen = false)
	private String group_id;

	@Column(name = "groupId")
	private String groupId;

	@Column(name = "group_name")
	private String group_name;

	@Column(name = "img")
	private String img;

	@Column(name = "introduce")
	private String introduce;

	/**
	 * Member count and rank are strings, so they must be parsed before any numeric comparison.
	 */
	@Column(name = "member_num")
	private String member_num;

	@Column(name = "group_rank")
	private String group_rank;

	@Column(name = "type_name")
	private String type_name;

	public String getGroup_id() {
		return group_id;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getImg() {
		return img;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getMember_num() {
		return member_num;
	}

	public String getGroup_rank() {
		return group_rank;
	}

	public String getType_name() {
		return type_name;
	}
}
