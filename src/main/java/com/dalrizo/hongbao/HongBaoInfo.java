package com.dalrizo.hongbao;
public class HongBaoInfo implements java.io.Serializable {}
