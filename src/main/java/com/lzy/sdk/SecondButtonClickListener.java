/*
 * Reads a number from a text view in the clicked view's root, shows a waiting text in the result
 * view and sends a balance query. The callback writes the balance, the reply's code and message,
 * or the failure body into that view.
 */
package com.lzy.sdk;

import android.view.View;
import android.widget.TextView;

import com.dalrizo.yiku.R;

/**
 * 余额查询：asks the balance of the typed number and shows it.
 */
public class SecondButtonClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		View root = v.getRootView();
		String mobile = ((TextView) root.findViewById(R.string.abc_action_menu_overflow_description)).getText().toString();
		final TextView result = (TextView) root.findViewById(R.string.abc_action_mode_done);
		result.setText("查询中...");
		SDKUtils.query_balance(mobile, new OnDataArrivedListener<BalanceMode>() {
			@Override
			public void onDataArrived(BalanceMode data) {
				if (data == null) {
					result.setText("返回数据错误");
				} else if ("4000".equals(data.code) && data.data != null) {
					result.setText("余额:" + data.data.balance);
				} else {
					result.setText(data.code + " " + data.msg);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String body) {
				result.setText("请求失败 " + body);
			}
		});
	}
}
