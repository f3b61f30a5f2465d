package com.dalrizo.bean;
public class ShangJiType implements java.io.Serializable {}
