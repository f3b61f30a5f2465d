/*
 * Async HTTP callback that parses a response body into the given class with GsonUtils and hands
 * the result, or the failure, to the registered listener; a failure also flips SDKManager's
 * IP-or-host mode.
 */
package com.lzy.sdk;

import android.annotation.SuppressLint;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ResponseHandler<T> extends AsyncHttpResponseHandler {
	private Class<T> dataClass;
	private OnDataArrivedListener<T> dataListener;

	public ResponseHandler(Class<T> data) {
		this.dataClass = data;
	}

	/**
	 * 请求失败时切换IP/host请求方式，并通知监听器
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Only the values 0 and 1 are swapped; any other mode is left as it is.
		if (SDKManager.isUseIpOrHost == 1) {
			SDKManager.isUseIpOrHost = 0;
		} else if (SDKManager.isUseIpOrHost == 0) {
			SDKManager.isUseIpOrHost = 1;
		}
		if (responseBody != null) {
			dataListener.onFailure(error, new String(responseBody));
		} else {
			dataListener.onFailure(error, "");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (dataListener != null) {
			try {
				// A body that is not valid JSON yields null from parseJson and nothing is
				// delivered, while an exception here, such as from a null body, delivers null.
				T result = GsonUtils.parseJson(new String(responseBody), dataClass);
				if (result != null) {
					dataListener.onDataArrived(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dataListener.onDataArrived(null);
			}
		}
	}

	public void setOnDataArrivedListener(OnDataArrivedListener<T> dataListener) {
		this.dataListener = dataListener;
	}
}
