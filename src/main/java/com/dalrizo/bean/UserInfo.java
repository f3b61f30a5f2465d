package com.dalrizo.bean;
public class UserInfo implements java.io.Serializable {}
