package com.alipay.android;

/**
 * The string PayTask.pay returns, in the form
 * {@code resultStatus={9000};memo={...};result={...}}, split into its three values.
 * A value missing from the string stays null.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		// A value may itself hold ';' or braces (result carries the signed order), so the string
		// is only split at a "};" that is followed by one of the three keys.
		String[] parts = rawResult.split("(?<=\\});(?=\\s*(resultStatus|memo|result)=\\{)");
		for (String part : parts) {
			String resultParam = part.trim();
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/** The text between "key={" and the last '}'. */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start != 0 || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
