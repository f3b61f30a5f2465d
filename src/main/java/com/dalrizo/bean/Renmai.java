package com.dalrizo.bean;
public class Renmai implements java.io.Serializable {}
