package com.dalrizo.bean;
public class ImMessage implements java.io.Serializable {}
