package com.dalrizo.bean;
public class ShangjiImage implements java.io.Serializable {}
