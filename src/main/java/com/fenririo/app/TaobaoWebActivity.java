/*
 * Loads the page given by the "url" extra in a QTTaobaoWebView and lets the back key step through
 * the page history until the view reports it should quit.
 */
package com.fenririo.app;

import android.content.Intent;
import android.os.Bundle;

import com.fenririo.ui.QTActivity;
import com.fenririo.ui.QTTaobaoWebView;

public class TaobaoWebActivity extends QTActivity {

	private QTTaobaoWebView webView = null;

	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_taobao_web);
		webView = (QTTaobaoWebView) findViewById(R.id.aty_taobao_web_webview);
		webView.initForTaobao();
	}

	@Override
	protected void setupTitleBar() {
		titleImage.setImageResource(R.drawable.web_title);
		leftButton.show();
	}

	@Override
	protected void postCreate() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras with a "url" string.
		String url = extras.getString("url");
		webView.loadTaobaoUrl(url);
	}

	@Override
	protected void onClickLeftButton() {
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// The title bar's left button always finishes, while the back key first moves back through
		// the web history.
		if (webView.shouldQuitOnBack()) {
			finish();
		} else {
			webView.goBack();
		}
	}
}
