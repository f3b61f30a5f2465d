/*
 * Maps a contact's profile to the xUtils table renmai and sorts contacts by the uppercase pinyin
 * of their names. The profile covers id, name, avatar, phone, flags, remarks, industry, region,
 * signature, url, distance, rank, email and message count. getNameOfPinyin supplies the sort key
 * and is never empty, because a blank result becomes "#". compareTo places keys starting with a
 * letter ahead of all other keys and orders each of the two parts by plain string comparison. A
 * transient select flag carries a list row's check state.
 */
package com.dalrizo.bean;

import com.dalrizo.util.ChineseToEnglish;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 人脉：字段名即服务器人脉 JSON 的键；本地表以 user_id 为主键，commonOrder 为来往消息数。
 * select 为列表里的勾选状态，不存库也不进 JSON。按姓名拼音排序：以字母开头的在前，其余在后。
 */
@Table(name = "renmai")
public class Renmai implements Comparable<Renmai>, Serializable {

	/**
	 * A key the database does not generate: the server's user_id identifies the row, so no two
	 * rows share one.
	 */
	@Column(name = "user_id", isId = true, autoGen = false)
	private String user_id;

	@Column(name = "user_name")
	private String user_name;

	@Column(name = "headimg")
	private String headimg;

	@Column(name = "mobile_phone")
	private String mobile_phone;

	/**
	 * The flags are strings, so checks on them compare text rather than booleans.
	 */
	@Column(name = "is_real")
	private String is_real;

	@Column(name = "is_vip")
	private String is_vip;

	@Column(name = "is_provide")
	private String is_provide;

	@Column(name = "is_supplier")
	private String is_supplier;

	@Column(name = "is_contacts")
	private String is_contacts;

	@Column(name = "remarks")
	private String remarks;

	@Column(name = "industry_name")
	private String industry_name;

	@Column(name = "region_name")
	private String region_name;

	@Column(name = "signature")
	private String signature;

	@Column(name = "url")
	private String url;

	@Column(name = "distance")
	private String distance;

	@Column(name = "group_rank")
	private String group_rank;

	@Column(name = "emaill")
	private String emaill;

	/**
	 * An int that defaults to 0 when never set.
	 */
	@Column(name = "commonOrder")
	private int commonOrder;

	/**
	 * Defaults to false, so a contact that has just been built or deserialized starts unchecked.
	 */
	private transient boolean select;

	/**
	 * Only ever tested against a single character, so it matches exactly when that character is an
	 * ASCII letter of either case.
	 */
	private static final String FORMAT = "^[a-zA-Z].*$";

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public String getIs_real() {
		return is_real;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public String getIs_provide() {
		return is_provide;
	}

	public String getIs_supplier() {
		return is_supplier;
	}

	public String getIs_contacts() {
		return is_contacts;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public String getRegion_name() {
		return region_name;
	}

	public String getSignature() {
		return signature;
	}

	public String getUrl() {
		return url;
	}

	public String getDistance() {
		return distance;
	}

	public String getGroup_rank() {
		return group_rank;
	}

	public String getEmaill() {
		return emaill;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setEmaill(String emaill) {
		this.emaill = emaill;
	}

	public int getCommonOrder() {
		return commonOrder;
	}

	public void setCommonOrder(int commonOrder) {
		this.commonOrder = commonOrder;
	}

	public boolean isSelect() {
		return select;
	}

	public void setIsSelect(boolean select) {
		this.select = select;
	}

	/**
	 * 姓名的大写拼音；没有姓名（或拼音为空）时为 "#"，归入最后一组。
	 */
	public String getNameOfPinyin() {
		// Uppercasing stops the later string comparison from splitting a letter's two cases; for
		// example, "li" and "LI" both become "LI".
		String pinyin = ChineseToEnglish.getPingYin(user_name).toUpperCase();
		// Because a blank result becomes "#", substring(0, 1) in compareTo always has a character
		// to take.
		return pinyin.length() == 0 ? "#" : pinyin;
	}

	/**
	 * 与 MyRenmaiActivity 的分组一致：拼音首字符匹配 FORMAT 的排在前面，按拼音排序；
	 * 其余（"#" 组）排在最后，组内也按拼音排序。
	 */
	@Override
	public int compareTo(Renmai another) {
		String pinyin = getNameOfPinyin();
		String anotherPinyin = another.getNameOfPinyin();
		// For example, comparing "WANG" with "#": the first starts with a letter and the second
		// does not, so the result is -1 and "WANG" sorts first. A pinyin starting with a digit
		// joins the "#" side.
		boolean letter = pinyin.substring(0, 1).matches(FORMAT);
		boolean anotherLetter = anotherPinyin.substring(0, 1).matches(FORMAT);
		if (letter != anotherLetter) {
			return letter ? -1 : 1;
		}
		// Within each side, plain String order applies, so "LI" comes before "WANG" because 'L' <
		// 'W'.
		return pinyin.compareTo(anotherPinyin);
	}
}
