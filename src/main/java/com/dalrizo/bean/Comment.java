package com.dalrizo.bean;
public class Comment implements java.io.Serializable {}
