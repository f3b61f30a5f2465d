package com.dalrizo.bean;
public class GroupsType implements java.io.Serializable {}
