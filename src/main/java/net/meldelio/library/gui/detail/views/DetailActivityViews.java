/*
 * Looks up the detail activity's main layout, share overlay and video widgets once, when built,
 * and exposes them as public fields for other classes such as VideoLinkAction.
 */
package net.meldelio.library.gui.detail.views;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import net.meldelio.library.R;
import net.meldelio.library.gui.detail.DetailActivity;

public class DetailActivityViews {
	public DetailActivity activity;
	public RelativeLayout rlMain;
	public ShareAreaView shareView;
	/**
	 * Video player that VideoLinkAction shows and starts inside flVideo.
	 */
	public VideoView video;
	/**
	 * Frame around the video; VideoLinkAction makes it visible and brings it in front of the page.
	 */
	public FrameLayout flVideo;
	public Button btCloseVideo;

	/**
	 * Build this only after the activity's content view (activity_detail) is set.
	 */
	public DetailActivityViews(DetailActivity activity) {
		this.activity = activity;
		initViewComponents();
	}

	public void initViewComponents() {
		rlMain = (RelativeLayout) activity.findViewById(R.id.rlMain);
		shareView = (ShareAreaView) activity.findViewById(R.id.shareView);
		video = (VideoView) activity.findViewById(R.id.video);
		flVideo = (FrameLayout) activity.findViewById(R.id.flVideo);
		btCloseVideo = (Button) activity.findViewById(R.id.btCloseVideo);
	}
}
