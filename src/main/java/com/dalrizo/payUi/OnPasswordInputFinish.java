/*
 * Callback with one no-argument method, so no password value is passed.
 */
package com.dalrizo.payUi;

public interface OnPasswordInputFinish {

	/** 支付完成密码输入事件. */
	public void inputFinish();

}
