/*
 * Holds one call-log entry as strings for display.
 */
package com.dalrizo.model;

/**
 * 通话记录：与 TelLocation 一样，setNumber 把原号码留作 numberOnly（拨号用），
 * number 则在后面加上归属地（显示用）。
 */
public class CallLogModel {
	private String name;
	private String number;
	private String numberOnly; // 号码不带归属地
	private String type; // 1 来电，2 去电，3 未接
	/**
	 * Stored as whatever string the caller supplies; no date parsing or formatting happens here.
	 */
	private String lDate;
	private String duration;
	private String newCall;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getNumberOnly() {
		return numberOnly;
	}

	public void setNumber(String number) {
		// A fresh TelLocation parses each number. Because setNumber is the only writer of both
		// number and numberOnly, the two always come from the same input.
		TelLocation telLocation = new TelLocation();
		telLocation.setNumber(number);
		this.numberOnly = telLocation.getNumOnly();
		this.number = telLocation.getNumber();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getlDate() {
		return lDate;
	}

	public void setlDate(String lDate) {
		this.lDate = lDate;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setNewCall(String newCall) {
		this.newCall = newCall;
	}
}
