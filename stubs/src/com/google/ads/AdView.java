// Stand-in for the old AdMob SDK's banner view (com.google.ads.AdView), which can't be had here:
// a plain, empty LinearLayout usable from XML; loadAd shows no ad. Own code written from the app's
// calls.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
