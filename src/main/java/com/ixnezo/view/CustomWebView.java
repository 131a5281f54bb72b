/*
 * A WebView that turns on JavaScript and DOM storage at construction; the host forwards its pause
 * and resume to it.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the app's web pages: scripts and DOM storage on, paused with its page.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	/**
	 * Forwards to WebView.onResume; the host must call doOnPause and doOnResume from its own
	 * lifecycle.
	 */
	public void doOnResume() {
		onResume();
	}

	public void doOnPause() {
		onPause();
	}
}
