package com.dalrizo.bean;
public class ZhifuBaoResult implements java.io.Serializable {}
