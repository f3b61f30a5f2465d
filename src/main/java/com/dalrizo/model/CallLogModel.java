package com.dalrizo.model;
public class CallLogModel {}
