package com.dalrizo.bean;
public class ImMessageGonggao implements java.io.Serializable {}
