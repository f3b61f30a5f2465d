package com.dalrizo.bean;
public class LoginInfo implements java.io.Serializable {}
