package net.meldelio.library.gui.detail.links;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import net.meldelio.library.R;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.detail.views.DetailActivityViews;

/**
 * Plays a video file in the video view over the page; DetailActivity closes it.
 */
public class VideoLinkAction extends BaseLinkAction {
	private DetailActivityViews views;
	private String mPath;

	public VideoLinkAction(Context context, DetailActivityViews views, RectF rect, String path) {
		super(context, rect);
		this.views = views;
		mPath = path;
	}

	@Override
	public void execute() {
		views.flVideo.setVisibility(View.VISIBLE);
		// the page view is added to the layout after the video frame, so it would cover it
		views.flVideo.bringToFront();
		views.video.setVisibility(View.VISIBLE);
		views.video.setMediaController(((DetailActivity) mContext).getController());
		views.video.setVideoPath(mPath);
		views.video.start();
	}

	@Override
	public int getIcon() {
		return R.drawable.play;
	}
}
