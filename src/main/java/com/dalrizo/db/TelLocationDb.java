package com.dalrizo.db;
public class TelLocationDb {}
