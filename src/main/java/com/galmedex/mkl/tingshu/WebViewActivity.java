/*
 * Loads the intent's "url" extra in a WebView, with the "name" extra as the title and the back bar
 * closing the page.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页界面，显示首页广告的链接
 */
public class WebViewActivity extends Activity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be dropped before any content view is set, so this runs ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		TextView tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText(getIntent().getStringExtra("name"));
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		// 链接在本界面内打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
