/*
 * Holds the gallery activity and looks up its view pager once, when constructed.
 */
package net.meldelio.library.gui.detail.gallery.views;

import android.support.v4.view.ViewPager;

import net.meldelio.library.R;
import net.meldelio.library.gui.detail.gallery.GalleryPager;

public class GalleryPagerViews {
	public GalleryPager activity;
	public ViewPager pager;

	/**
	 * Build this only after the activity's content view is set.
	 */
	public GalleryPagerViews(GalleryPager activity) {
		this.activity = activity;
		// The lookup needs the content view in place; otherwise findViewById finds nothing and
		// pager stays null.
		initViewComponents();
	}

	public void initViewComponents() {
		pager = (ViewPager) activity.findViewById(R.id.pager);
	}
}
