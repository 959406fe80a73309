/*
 * Hosts a WebView with a loading indicator, both from an inflated layout. The WebView client shows
 * the indicator whenever a page starts loading and hides it when the page finishes, so redirects
 * and later link taps switch it on and off as well. JavaScript is enabled before any URL is
 * loaded.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalvilix.lib.R;

/**
 * 网页视图：WebView 与加载中的提示，页面加载完成后提示隐藏
 */
public class BroswerView extends FrameLayout {
	private WebView mWebView;
	private View mLoadingView;

	public BroswerView(Context context) {
		super(context);
		init(context);
	}

	public BroswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
		// which is what lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.lib_broswer_view, this, true);
		mWebView = (WebView) findViewById(R.id.lib_broswer_webview);
		mLoadingView = findViewById(R.id.lib_broswer_loading);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 加载网页
	 */
	public void showWebViewData(String url) {
		// The indicator is shown at once instead of waiting for onPageStarted, so it is visible
		// from the moment a load is requested.
		mLoadingView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}
}
