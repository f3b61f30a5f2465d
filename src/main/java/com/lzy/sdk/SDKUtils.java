/*
 * Builds and posts the SDK's three requests through SDKManager.post. Each request gets a
 * ResponseHandler for its reply class, bound to the caller's listener. getUrl picks the host and
 * getParams adds the fields and the signature.
 */
package com.lzy.sdk;

import com.loopj.android.http.RequestParams;

/**
 * 回拨接口：呼叫、余额查询、代理地址。Every request carries the agent id and a signature
 * Utils.getMD5(agent id + the request's fields in order + key).
 */
public class SDKUtils {

	/**
	 * IP mode (isUseIpOrHost == 0) uses BASE_URL, host mode the given host.
	 */
	private static String getUrl(String host, String name) {
		// Example: call in host mode gives HTTP + CALL_BASE_URL + API_TAG + "call". In IP mode
		// every request goes to BASE_URL, whatever host is passed.
		return SDKManager.HTTP + (SDKManager.isUseIpOrHost == 0 ? SDKManager.BASE_URL : host)
				+ SDKManager.API_TAG + name;
	}

	private static RequestParams getParams(String... fields) {
		RequestParams params = new RequestParams();
		String agentId = String.valueOf(SDKManager.AGENT_ID);
		params.put("agent_id", agentId);
		StringBuilder sign = new StringBuilder(agentId);
		// fields are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException at
		// fields[i + 1]. Only the values enter the signature, in argument order: call signs agent
		// id + caller + callee + KEY.
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
			sign.append(fields[i + 1]);
		}
		sign.append(SDKManager.KEY);
		params.put("sign", Utils.getMD5(sign.toString()));
		return params;
	}

	private static <T> ResponseHandler<T> getHandler(Class<T> c, OnDataArrivedListener<T> listener) {
		ResponseHandler<T> handler = new ResponseHandler<T>(c);
		handler.setOnDataArrivedListener(listener);
		return handler;
	}

	/**
	 * 回拨呼叫：caller为本机号码，callee为被叫号码
	 */
	public static void call(String caller, String callee, OnDataArrivedListener<CommonResult> listener) {
		SDKManager.post(getUrl(SDKManager.CALL_BASE_URL, "call"),
				getParams("caller", caller, "callee", callee),
				getHandler(CommonResult.class, listener));
	}

	/**
	 * 余额查询
	 */
	public static void query_balance(String mobile, OnDataArrivedListener<BalanceMode> listener) {
		SDKManager.post(getUrl(SDKManager.QUERY_BASE_URL, "query_balance"),
				getParams("mobile", mobile),
				getHandler(BalanceMode.class, listener));
	}

	/**
	 * 获取代理地址，交给provider测速
	 */
	public static void extend(ExtendDataProvider provider) {
		// No fields, so the signature covers only the agent id and KEY. The provider is both the
		// listener and the prober.
		SDKManager.post(getUrl(SDKManager.CALL_BASE_URL, "extend"), getParams(),
				getHandler(ExtendDataMode.class, provider));
	}
}
