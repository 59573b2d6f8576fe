/*
 * A page link that opens its URL in WebViewActivity when tapped.
 */
package net.meldelio.library.gui.detail.links;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import net.meldelio.library.R;
import net.meldelio.library.gui.detail.WebViewActivity;

/**
 * Opens a web page in WebViewActivity.
 */
public class WebLinkAction extends BaseLinkAction {
	private String mUrl;

	public WebLinkAction(Context context, RectF rect, String url) {
		super(context, rect);
		mUrl = url;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		// The URL comes unchanged from the link's url attribute; unlike file links, it is not
		// joined to the edition folder.
		intent.putExtra("extra_url", mUrl);
		mContext.startActivity(intent);
	}

	@Override
	public int getIcon() {
		return R.drawable.web;
	}
}
