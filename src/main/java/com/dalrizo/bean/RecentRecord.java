package com.dalrizo.bean;
public class RecentRecord implements java.io.Serializable {}
