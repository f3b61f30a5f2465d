package com.dalrizo.hongbao;
public class HongbaoUser implements java.io.Serializable {}
