/*
 * A page link that, when tapped, opens GalleryPager for one folder of pictures.
 */
package net.meldelio.library.gui.detail.links;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import net.meldelio.library.R;
import net.meldelio.library.gui.detail.gallery.GalleryPager;

/**
 * Shows the pictures of a folder in GalleryPager.
 */
public class GalleryLinkAction extends BaseLinkAction {
	private String mPath;

	public GalleryLinkAction(Context context, RectF rect, String path) {
		super(context, rect);
		mPath = path;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(mContext, GalleryPager.class);
		// The folder path travels in the intent extra extra_path.
		intent.putExtra("extra_path", mPath);
		mContext.startActivity(intent);
	}

	@Override
	public int getIcon() {
		// Icon drawn over the link rectangle.
		return R.drawable.gallery;
	}
}
