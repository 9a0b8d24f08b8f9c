// Stand-in for the Alipay demo's PayResult (not the real SDK or demo): parses
// resultStatus={..};result={..};memo={..} and the out_trade_no inside result.
package com.alipay.sdk.pay.demo;

import android.text.TextUtils;

public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split("(?<=\\});(?=(resultStatus|result|memo)=\\{)")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	/** The out_trade_no="..." inside result, or "" when it holds none. */
	public String getOutTradeNo() {
		if (result == null) {
			return "";
		}
		String key = "out_trade_no=\"";
		int start = result.indexOf(key);
		if (start == -1) {
			return "";
		}
		start += key.length();
		int end = result.indexOf("\"", start);
		return end == -1 ? "" : result.substring(start, end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
