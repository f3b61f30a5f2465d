/*
 * Reply of a call request: a result code and its message.
 */
package com.lzy.sdk;

/**
 * 通用结果，code为"2000"表示呼出成功
 */
public class CommonResult {
	public String code;
	public String msg;
}
