package com.Valvifen.Siren.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.WebviewFragment;
import com.Valvifen.Siren.view.OnSingleClickListener;

/**
 * A web page on its own screen (topics and promotions that link to a page): loads the "url" extra
 * as WebviewFragment does. Back steps through the page's history first, then closes the screen.
 */
public class WebviewActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		String url = getIntent().getExtras() == null ? "" : getIntent().getExtras().getString("url", "");
		findViewById(R.id.relback).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.web);
		WebviewFragment.setUpWebView(mWebView, (TextView) findViewById(R.id.tvTitle));
		WebviewFragment.showUrl(url, mWebView, (TextView) findViewById(R.id.blank));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mWebView.stopLoading();
		mWebView.destroy();
		super.onDestroy();
	}
}
