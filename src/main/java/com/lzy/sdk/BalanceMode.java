/*
 * Reply of a balance query; data holds the balance as a string.
 */
package com.lzy.sdk;

/**
 * 余额查询结果，code为"4000"表示查询成功
 */
public class BalanceMode {
	public String code;
	public String msg;
	public Data data;

	public static class Data {
		public String balance;
	}
}
