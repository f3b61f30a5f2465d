package com.dalrizo.bean;
public class ContactsIndustry implements java.io.Serializable {}
