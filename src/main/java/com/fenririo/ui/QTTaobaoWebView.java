/*
 * Wraps a WebView for browsing Taobao mobile pages. initForTaobao turns on JavaScript and installs
 * a client that sends http links through onLoadUrl and serves empty scripts in place of
 * smart-banner files. onLoadUrl and loadTaobaoUrl share entryUrl and firstPageFinished to record
 * the first page the user reached. shouldQuitOnBack compares the current URL with that page to
 * decide whether Back should leave the view. The client only exists after initForTaobao runs, so
 * call it before loading pages.
 */
package com.fenririo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenririo.app.QTLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class QTTaobaoWebView extends WebView {

	private static final String loginUrlPrefix = "http://login.m.taobao.com/login.htm";
	private static final String[] urlsPrefixRequiredLogin = {
			"http://h5.m.taobao.com/awp/mtb", "http://h5.m.taobao.com/fav" };

	private String entryUrl = null;
	/**
	 * Stays false until a load comes from a user hit or the login page; while it is false, each
	 * load replaces entryUrl.
	 */
	private boolean firstPageFinished = false;

	public QTTaobaoWebView(Context context) {
		super(context);
	}

	public QTTaobaoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QTTaobaoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public QTTaobaoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initForTaobao() {
		this.getSettings().setJavaScriptEnabled(true);
		QTLog.info("web:useragent", this.getSettings().getUserAgentString());
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (firstPageFinished && url.startsWith("http://s.click")) {
					view.loadUrl(entryUrl);
					return true;
				} else if (url.startsWith("http")) {
					onLoadUrl(url);
					view.loadUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse ret = null;
				if (url != null) {
					// Matching script requests get an empty text/javascript body, so the banner
					// code never runs; a null result lets the request go ahead normally.
					if (url.contains("smartbanner/setting.js")) {
						try {
							String msg = "";
							ByteArrayInputStream bais = new ByteArrayInputStream(msg.getBytes("UTF-8"));
							ret = new WebResourceResponse("text/javascript", "UTF-8", bais);
						} catch (IOException e) {
							Log.d("web-skip", "Failed:" + url);
						}
					} else if (url.endsWith("smart-banner.js") || url.endsWith("smart-banner-min.js")) {
						try {
							String msg = "";
							ByteArrayInputStream bais = new ByteArrayInputStream(msg.getBytes("UTF-8"));
							ret = new WebResourceResponse("text/javascript", "UTF-8", bais);
						} catch (IOException e) {
							Log.d("web-skip", "Failed:" + url);
						}
					}
				}
				if (ret != null) {
					Log.d("web-skip", "Skipped:" + url);
				} else {
					Log.d("web-skip", "Not Skipped:" + url);
				}
				return ret;
			}
		});
	}

	public boolean shouldQuitOnBack() {
		String cUrl = this.getUrl();
		// Back walks the history unless this is the entry page. On the login page, reached from an
		// entry under a login-required prefix, Back quits instead.
		if (cUrl != null && !cUrl.equals(entryUrl)) {
			if (cUrl.startsWith(loginUrlPrefix) && entryUrl != null) {
				for (String u : urlsPrefixRequiredLogin) {
					if (entryUrl.startsWith(u)) {
						return true;
					}
				}
			}
			if (this.canGoBack()) {
				Log.d("web-hit", "web-hit:back");
				return false;
			}
		}
		return true;
	}

	private void onLoadUrl(String url) {
		Log.d("web-load", "web-load:" + url);
		HitTestResult hit = this.getHitTestResult();
		if (hit != null) {
			QTLog.info("web:load", "[hit:" + hit.getType() + "]" + url);
			Log.d("web-hit", "web-hit:" + hit.getType() + ":" + url);
		} else {
			QTLog.info("web:load", "[hit:null]" + url);
			Log.d("web-hit", "web-hit:null:" + url);
		}
		if (!firstPageFinished) {
			// A known hit type means the user tapped something, so the entry page was already
			// shown. Otherwise entryUrl is reset so this URL becomes the entry: a script redirect
			// with UNKNOWN_TYPE moves entryUrl to the redirect target.
			if (hit != null && hit.getType() != HitTestResult.UNKNOWN_TYPE) {
				firstPageFinished = true;
			} else if (url.startsWith(loginUrlPrefix)) {
				firstPageFinished = true;
			} else {
				entryUrl = null;
			}
		}
		if (entryUrl == null) {
			entryUrl = url;
			Log.d("entryUrl", "entry:firstPageFinished:" + firstPageFinished);
			Log.d("entryUrl", "entry:" + entryUrl);
		}
	}

	/**
	 * Records the URL before loading, so the first programmatic load becomes entryUrl.
	 */
	public void loadTaobaoUrl(String url) {
		this.onLoadUrl(url);
		super.loadUrl(url);
	}
}
