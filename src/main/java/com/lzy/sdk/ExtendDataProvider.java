package com.lzy.sdk;

import android.content.Context;

/**
 * Receives the agent addresses fetched by SDKUtils.extend and probes them on a worker thread,
 * because SDKManager.initBestUri blocks until a probe connects or all have failed.
 */
public class ExtendDataProvider implements OnDataArrivedListener<ExtendDataMode> {
	protected Context context;

	public ExtendDataProvider(Context context) {
		this.context = context;
	}

	@Override
	public void onDataArrived(final ExtendDataMode data) {
		if (data == null || data.agent_address == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				SDKManager.initBestUri(context, data.agent_address);
				onProbed();
			}
		}.start();
	}

	/** Called on the worker thread once the probe has chosen a proxy or found none. */
	protected void onProbed() {
	}

	@Override
	public void onFailure(Throwable throwable, String body) {
	}
}
