/*
 * Reads the caller and callee numbers from text views in the clicked view's root and shows a
 * waiting text in the result view. It then sends the call request through SDKUtils.call. The
 * callback writes the reply's code and message, or the failure body, into the same result view.
 */
package com.lzy.sdk;

import android.view.View;
import android.widget.TextView;

import com.dalrizo.yiku.R;

/**
 * 呼叫：places a call-back call from the first number to the second and shows the reply.
 */
public class FirstButtonClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		View root = v.getRootView();
		String caller = ((TextView) root.findViewById(R.string.abc_action_bar_home_description)).getText().toString();
		String callee = ((TextView) root.findViewById(R.string.abc_action_bar_home_description_format)).getText().toString();
		final TextView result = (TextView) root.findViewById(R.string.abc_action_bar_up_description);
		result.setText("呼叫中...");
		SDKUtils.call(caller, callee, new OnDataArrivedListener<CommonResult>() {
			@Override
			public void onDataArrived(CommonResult data) {
				// A null reply shows the data-error text instead of the code.
				result.setText(data == null ? "返回数据错误" : data.code + " " + data.msg);
			}

			@Override
			public void onFailure(Throwable throwable, String body) {
				result.setText("请求失败 " + body);
			}
		});
	}
}
