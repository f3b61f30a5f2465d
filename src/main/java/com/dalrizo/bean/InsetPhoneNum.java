package com.dalrizo.bean;
public class InsetPhoneNum implements java.io.Serializable {}
