/*
 * Opens the "url" extra once in a WebView under the "title" extra, keeping link navigation inside
 * the view and driving the progress bar from the chrome client's progress callbacks.
 */
package com.ixberix.tiku.kjtk.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixberix.tiku.kjtk.R;

/**
 * 网页: shows the page of a home-tab ad or hotspot. Extras "url" (with its scheme) and "title",
 * shown in the title bar; the bar pb shows the loading progress.
 */
public class WebViewActivity extends BaseActivity {

	private ProgressBar pb;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		addTextInTitle(getIntent().getStringExtra("title"));
		pb = (ProgressBar) findViewById(R.id.pb);
		wv = (WebView) findViewById(R.id.wv);
		// Links open in this page, not in a browser.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar is visible while progress is below 100 and gone at 100; it shows again
				// when a later load reports lower progress.
				pb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		// The page is loaded only once, at creation.
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}
}
