/*
 * Holds one count as a string, readable only, with no setter.
 */
package com.dalrizo.bean;

/**
 * 可发布商机次数。
 */
public class ShangjiNumber {
	private String number;

	public String getNumber() {
		return number;
	}
}
