/*
 * A page link that plays one sound file through the shared MediaPlayerHelper instance.
 */
package net.meldelio.library.gui.detail.links;

import android.content.Context;
import android.graphics.RectF;

import net.meldelio.library.R;
import net.meldelio.library.classes.MediaPlayerHelper;

/**
 * Plays a sound file; DetailActivity stops it when the page changes.
 */
public class SoundLinkAction extends BaseLinkAction {
	private String mPath;

	public SoundLinkAction(Context context, RectF rect, String path) {
		super(context, rect);
		mPath = path;
	}

	@Override
	public void execute() {
		// The path is used as given; LoadLinksTask builds it from the edition folder and the
		// link's file attribute.
		MediaPlayerHelper.getInstance().playSound(mPath);
	}

	@Override
	public int getIcon() {
		return R.drawable.audio;
	}
}
