/*
 * Looks up the store screen's widgets in the activity's current layout and keeps them in public
 * fields, so other code can use them without repeated findViewById calls.
 */
package net.meldelio.library.gui.store.views;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.meldelio.library.R;
import net.meldelio.library.gui.all.Banner;
import net.meldelio.library.gui.store.StoreActivity;

public class StoreActivityViews {
	public StoreActivity activity;
	public LinearLayout llMain, llContent;
	public Banner ivBanner;
	public ScrollView extendedScroller;
	public GridView simpleGrid;

	/**
	 * The activity must already have set a content view that contains these ids; otherwise
	 * findViewById returns null and the fields stay null.
	 */
	public StoreActivityViews(StoreActivity activity) {
		this.activity = activity;
		initViewComponents();
	}

	/**
	 * This method is public, so it can be called again to refresh the references after the layout
	 * is replaced.
	 */
	public void initViewComponents() {
		llMain = (LinearLayout) activity.findViewById(R.id.llMain);
		ivBanner = (Banner) activity.findViewById(R.id.ivBanner);
		extendedScroller = (ScrollView) activity.findViewById(R.id.extendedScroller);
		llContent = (LinearLayout) activity.findViewById(R.id.llContent);
		simpleGrid = (GridView) activity.findViewById(R.id.simpleGrid);
	}
}
