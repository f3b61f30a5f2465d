package com.lzy.sdk;

/**
 * Receives the parsed reply of an SDK request (see ResponseHandler).
 */
public interface OnDataArrivedListener<T> {
	void onDataArrived(T data);

	void onFailure(Throwable throwable, String body);
}
