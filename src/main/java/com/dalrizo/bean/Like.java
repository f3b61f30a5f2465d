package com.dalrizo.bean;
public class Like implements java.io.Serializable {}
