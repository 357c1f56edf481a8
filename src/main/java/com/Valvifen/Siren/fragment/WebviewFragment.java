package com.Valvifen.Siren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;

/**
 * A web page over the home page (banners and themes of type 1): loads the "url" argument in the
 * WebView R.id.web, which HomeActivity's back key steps back through before it closes this page.
 * Links open inside the same view; the page title becomes the title bar's text.
 */
public class WebviewFragment extends BaseFragment {

	private WebView mWebView;
	private TextView mTitleView;
	private TextView mBlankView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.webview_activity, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		String url = getArguments() == null ? "" : getArguments().getString("url", "");
		mTitleView = (TextView) mView.findViewById(R.id.tvTitle);
		mBlankView = (TextView) mView.findViewById(R.id.blank);
		mView.findViewById(R.id.relback).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				// Back to the page underneath, which shows the foot bar again.
				detach(true);
			}
		});
		mWebView = (WebView) mView.findViewById(R.id.web);
		setUpWebView(mWebView, mTitleView);
		showUrl(url, mWebView, mBlankView);
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			mWebView.stopLoading();
			if (mWebView.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroyView();
	}

	/** JavaScript on, pages fit the width, links stay in the view, the title follows the page. */
	public static void setUpWebView(WebView webView, final TextView titleView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!StringUtil.isEmpty(title)) {
					titleView.setText(title);
				}
			}
		});
	}

	/**
	 * Loads an http(s) or file address; anything else (an empty address, "null" from the server)
	 * shows the blank text instead of the page.
	 */
	public static boolean showUrl(String url, WebView webView, TextView blankView) {
		String address = url == null ? "" : url.trim();
		if (address.startsWith("http://") || address.startsWith("https://")
				|| address.startsWith("file://")) {
			blankView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(address);
			return true;
		}
		webView.setVisibility(View.GONE);
		blankView.setVisibility(View.VISIBLE);
		blankView.setText("页面地址无效");
		return false;
	}
}
