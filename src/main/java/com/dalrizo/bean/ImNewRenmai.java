package com.dalrizo.bean;
public class ImNewRenmai implements java.io.Serializable {}
