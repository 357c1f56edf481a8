/*
 * Bridges a WebView page to Java: the page calls getJsReturn, which hands the string to the
 * onJSClick callback. The no-argument constructor leaves no callback set.
 */
package com.Valvifen.Siren.Models;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Operator {

	private onJSClick mCallBack; // 回调接口

	public Operator() {
	}

	public Operator(onJSClick callBack) {
		mCallBack = callBack;
	}

	@JavascriptInterface
	public void getJsReturn(String valueFromJS) {
		// 参数valueFromJS由JavaScript传入
		mCallBack.onClick(valueFromJS);
	}

	public interface onJSClick {
		public void onClick(String value);
	}

}
