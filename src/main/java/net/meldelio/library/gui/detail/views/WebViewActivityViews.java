package net.meldelio.library.gui.detail.views;

import android.webkit.WebView;

import net.meldelio.library.R;
import net.meldelio.library.gui.detail.WebViewActivity;

public class WebViewActivityViews {
	public WebViewActivity activity;
	public WebView web;

	/**
	 * Build this only after the activity's content view is set.
	 */
	public WebViewActivityViews(WebViewActivity activity) {
		this.activity = activity;
		initViewComponents();
	}

	public void initViewComponents() {
		web = (WebView) activity.findViewById(R.id.web);
	}
}
