package com.dalrizo.db;
public class Region {}
