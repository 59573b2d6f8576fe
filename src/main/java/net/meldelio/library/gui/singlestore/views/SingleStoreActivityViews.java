/*
 * Looks up the single-store screen's ad view, ad container and progress bar by id once and keeps
 * them, together with the activity, in public fields that other code reads directly.
 */
package net.meldelio.library.gui.singlestore.views;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.AdView;

import net.meldelio.library.R;
import net.meldelio.library.gui.singlestore.SingleStoreActivity;

public class SingleStoreActivityViews {
	public SingleStoreActivity activity;
	public AdView adView;
	public LinearLayout llAd;
	public ProgressBar progress;

	/**
	 * Build this only after the activity's content view (activity_single_store) is set.
	 */
	public SingleStoreActivityViews(SingleStoreActivity activity) {
		this.activity = activity;
		// Each cast throws ClassCastException if the view found under that id has a different
		// type.
		adView = (AdView) activity.findViewById(R.id.adView);
		llAd = (LinearLayout) activity.findViewById(R.id.llAd);
		progress = (ProgressBar) activity.findViewById(R.id.progress);
	}
}
