package com.dalrizo.bean;
public class Hongbao implements java.io.Serializable {}
