package net.meldelio.library.gui.detail.links;

import android.content.Context;
import android.graphics.RectF;

/**
 * An action placed on a rectangle of a PDF page. The page view draws getIcon() at getRect()
 * (page coordinates); a tap on it calls execute().
 */
public abstract class BaseLinkAction {
	protected Context mContext;
	private RectF mRect;

	public BaseLinkAction(Context context, RectF rect) {
		mContext = context;
		mRect = rect;
	}

	public abstract void execute();

	/** drawable id of the icon shown on the page */
	public abstract int getIcon();

	public RectF getRect() {
		return mRect;
	}
}
