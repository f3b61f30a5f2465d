/*
 * Fetches agent addresses through SDKUtils.extend with an ExtendDataProvider built on the
 * application context. onDataArrived lists the addresses and then calls super, which starts
 * probing on a worker thread. onProbed runs on that thread, so it posts the result to proxyView:
 * SDKManager's proxy ip and port when g_IsOpenVPN is set, otherwise a no-proxy text.
 */
package com.lzy.sdk;

import android.view.View;
import android.widget.TextView;

import com.dalrizo.yiku.R;
import com.lzy.sdk.ExtendDataMode.AgentAddress;

/**
 * 代理地址：fetches the agent addresses, shows them, probes them and shows the chosen proxy.
 */
public class ThirdButtonClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		View root = v.getRootView();
		final TextView addressView = (TextView) root.findViewById(R.string.abc_activitychooserview_choose_application);
		final TextView proxyView = (TextView) root.findViewById(R.string.abc_capital_on);
		addressView.setText("获取中...");
		proxyView.setText("");
		SDKUtils.extend(new ExtendDataProvider(v.getContext().getApplicationContext()) {
			@Override
			public void onDataArrived(ExtendDataMode data) {
				if (data == null || data.agent_address == null) {
					addressView.setText("没有代理地址");
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (AgentAddress address : data.agent_address) {
					// Each address becomes one line of the ip, port1, and any non-null port2 and
					// port3 joined by commas, such as "<ip> 80,81".
					sb.append(address.ip).append(" ").append(address.port1);
					if (address.port2 != null) {
						sb.append(",").append(address.port2);
					}
					if (address.port3 != null) {
						sb.append(",").append(address.port3);
					}
					sb.append("\n");
				}
				// trim drops the newline after the last line.
				addressView.setText(sb.toString().trim());
				proxyView.setText("测速中...");
				// Starts the probe thread. Without this call nothing is probed and onProbed never
				// runs.
				super.onDataArrived(data);
			}

			@Override
			protected void onProbed() {
				// Posts to the UI thread, because onProbed runs on the probe thread.
				proxyView.post(new Runnable() {
					@Override
					public void run() {
						proxyView.setText(SDKManager.g_IsOpenVPN
								? "代理:" + SDKManager.g_ProxyIp + ":" + SDKManager.g_ProxyPort
								: "没有可连接的代理");
					}
				});
			}

			@Override
			public void onFailure(Throwable throwable, String body) {
				addressView.setText("请求失败 " + body);
			}
		});
	}
}
