/*
 * Extracts only resultStatus and result; memo and any other item are ignored.
 */
package com.dalrizo.util;

/**
 * 支付宝支付结果，原串如 resultStatus={9000};memo={...};result={...}：
 * 每项取 "key={" 之后到 "};"（最后一项到最后一个 "}"）之间的内容，没有的项为 null。
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		// Example: for resultStatus={9000};result={ok} and key result, ";result={" is found at 19,
		// so start is 20 and then 28. No "};" follows, so end is the last "}" at 30, giving "ok".
		int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix) + 1;
		// indexOf gives -1 for a missing key, so start is 0; a 0 without a real prefix match means
		// the key is absent.
		if (start == 0 && !rawResult.startsWith(prefix)) {
			return null;
		}
		start += prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return end < start ? null : rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
