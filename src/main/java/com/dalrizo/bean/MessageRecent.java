package com.dalrizo.bean;
public class MessageRecent implements java.io.Serializable {}
