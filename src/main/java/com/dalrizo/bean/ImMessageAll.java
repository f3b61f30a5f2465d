package com.dalrizo.bean;
public class ImMessageAll implements java.io.Serializable {}
