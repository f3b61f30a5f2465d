package com.dalrizo.bean;
public class GroupSearch implements java.io.Serializable {}
