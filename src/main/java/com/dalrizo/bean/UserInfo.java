package com.dalrizo.bean;

/**
 * 只作为 MyInfoActivity 的一个字段声明，没有成员。
 */
public class UserInfo {
}
