package com.dalrizo.util;
public class PayResult {}
