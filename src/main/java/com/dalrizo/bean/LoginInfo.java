/*
 * Maps the signed-in user's profile to the xUtils table login_info. The columns cover identity,
 * access token, phone, company, address and signature, industry and region ids with their names,
 * status flags and balances. Apart from id, access_token is the only field with a setter, so only
 * those two can be changed through this class's methods.
 */
package com.dalrizo.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户资料：字段名即登录/updateUserInfo 返回 data 的键；本地只存一行，
 * id 为本地自增主键，update() 按它写回。
 */
@Table(name = "login_info")
public class LoginInfo implements Serializable {

	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "user_id")
	private String user_id;

	@Column(name = "user_name")
	private String user_name;

	@Column(name = "headimg")
	private String headimg;

	@Column(name = "access_token")
	private String access_token;

	@Column(name = "mobile_phone")
	private String mobile_phone;

	@Column(name = "company")
	private String company;

	@Column(name = "address")
	private String address;

	@Column(name = "signature")
	private String signature;

	@Column(name = "industry")
	private String industry;

	@Column(name = "industry_name")
	private String industry_name;

	/**
	 * region and region_name are separate columns, like industry and industry_name, so changing
	 * one does not change the other.
	 */
	@Column(name = "region")
	private String region;

	@Column(name = "region_name")
	private String region_name;

	/**
	 * The status flags are strings, not booleans, so checks on them compare text.
	 */
	@Column(name = "is_real")
	private String is_real;

	@Column(name = "is_vip")
	private String is_vip;

	@Column(name = "is_provide")
	private String is_provide;

	@Column(name = "is_supplier")
	private String is_supplier;

	/**
	 * Balances are strings and need parsing before any arithmetic.
	 */
	@Column(name = "user_money")
	private String user_money;

	@Column(name = "user_wallet")
	private String user_wallet;

	public int getId() {
		return id;
	}

	/**
	 * Setting id to the stored row's id makes an update write to that row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public String getSignature() {
		return signature;
	}

	public String getIndustry() {
		return industry;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public String getRegion() {
		return region;
	}

	public String getRegion_name() {
		return region_name;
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

	public String getUser_money() {
		return user_money;
	}

	public String getUser_wallet() {
		return user_wallet;
	}

	/**
	 * Changes the token in this object only; the stored row keeps its old value until the object
	 * is written back.
	 */
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
