package com.dalrizo.bean;
public class ShangjiNumber implements java.io.Serializable {}
