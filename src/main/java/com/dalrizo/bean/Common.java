package com.dalrizo.bean;
public class Common implements java.io.Serializable {}
