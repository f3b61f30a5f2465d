package com.dalrizo.bean;
public class ShangJi implements java.io.Serializable {}
