// Stand-in for MuPDF's ReaderView (com.artifex.mupdf.ReaderView): an AdapterView that shows one
// page of its adapter at a time, fitted to the view; a horizontal swipe or fling moves to the
// next or previous page, a pinch zooms and a drag then pans. Own code written from
// DetailActivity's calls and overrides.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	/** whether pages draw their notes */
	public static boolean mShowNotes = true;
	/** whether pages draw (and offer) their link icons */
	public static boolean mShowAdditionalActions = true;
	private static final float MAX_SCALE = 5f;
	/** a fling faster than this (pixels per second) turns the page */
	private static final int FLING_VELOCITY = 800;
	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	/** zoom on top of the fitted size */
	private float mScale = 1f;
	/** offset of the page from its centred place */
	private int mXScroll, mYScroll;
	private boolean mScaling;
	/** the page has been turned during this gesture */
	private boolean mTurned;
	private boolean mUnsettled;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	public ReaderView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		mChild = null;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mChild;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public View getDisplayedView() {
		return mChild;
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	/** Shows the zero-based page (kept within the adapter's pages), unzoomed. */
	public void setDisplayedViewIndex(int i) {
		if (mAdapter == null || mAdapter.getCount() == 0)
			return;
		i = Math.max(0, Math.min(i, mAdapter.getCount() - 1));
		mCurrent = i;
		onMoveToChild(i);
		View old = mChild;
		if (old != null)
			removeViewInLayout(old);
		mChild = mAdapter.getView(i, old, this);
		addViewInLayout(mChild, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		mScale = 1f;
		mXScroll = mYScroll = 0;
		onChildSetup(i, mChild);
		requestLayout();
		invalidate();
		onSettle(mChild);
	}

	/** Sets the shown page up again (e.g. after a search changed its highlights). */
	public void resetupChildren() {
		if (mChild != null)
			onChildSetup(mCurrent, mChild);
	}

	/** Scrolling follows the finger except while a pinch is in progress. */
	public boolean isScrollEnabled() {
		return !mScaling;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// a note moved or shown or hidden: the page records its new place and redraws
		if (mChild instanceof PageView)
			((PageView) mChild).invalidateViews();
	}

	protected void onMoveToChild(int i) {
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	protected void onChildSetup(int i, View v) {
	}

	private void turnPage(int i) {
		if (mAdapter != null && i >= 0 && i < mAdapter.getCount())
			setDisplayedViewIndex(i);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			mTurned = false;
		mScaleGestureDetector.onTouchEvent(event);
		if (!mScaling)
			mGestureDetector.onTouchEvent(event);
		if ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
				&& mUnsettled) {
			mUnsettled = false;
			if (mChild != null)
				onSettle(mChild);
		}
		return true;
	}

	private boolean pageFitsWidth() {
		return mChild == null || mChild.getWidth() <= getWidth();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/** An unzoomed page turns once the finger has moved a quarter of the width; a zoomed one pans. */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mChild == null || mTurned)
			return true;
		if (!mUnsettled) {
			mUnsettled = true;
			onUnsettle(mChild);
		}
		if (pageFitsWidth()) {
			float dx = e1 != null ? e2.getX() - e1.getX() : 0;
			if (Math.abs(dx) > getWidth() / 4) {
				mTurned = true;
				turnPage(dx < 0 ? mCurrent + 1 : mCurrent - 1);
			}
		} else {
			mXScroll -= (int) distanceX;
			mYScroll -= (int) distanceY;
			requestLayout();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!mTurned && pageFitsWidth() && Math.abs(velocityX) > FLING_VELOCITY
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			mTurned = true;
			turnPage(velocityX < 0 ? mCurrent + 1 : mCurrent - 1);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mScaling = true;
		return true;
	}

	/** Zooms between the fitted size and MAX_SCALE, keeping the point between the fingers in place. */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = Math.min(Math.max(mScale * detector.getScaleFactor(), 1f), MAX_SCALE);
		if (mChild != null) {
			float factor = scale / mScale;
			float fx = detector.getFocusX(), fy = detector.getFocusY();
			mXScroll = (int) (fx - (fx - mChild.getLeft()) * factor - (getWidth() - mChild.getWidth() * factor) / 2);
			mYScroll = (int) (fy - (fy - mChild.getTop()) * factor - (getHeight() - mChild.getHeight() * factor) / 2);
		}
		mScale = scale;
		requestLayout();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		mScaling = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mChild != null) {
			// the child's own size is its page size; fit that into this view, then zoom
			mChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int pageWidth = Math.max(mChild.getMeasuredWidth(), 1);
			int pageHeight = Math.max(mChild.getMeasuredHeight(), 1);
			float fit = Math.min((float) width / pageWidth, (float) height / pageHeight) * mScale;
			mChild.measure(MeasureSpec.makeMeasureSpec((int) (pageWidth * fit), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (pageHeight * fit), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mChild == null)
			return;
		int w = mChild.getMeasuredWidth();
		int h = mChild.getMeasuredHeight();
		// a page larger than the view may move until its edge meets the view's edge
		int maxX = Math.max(0, (w - getWidth()) / 2);
		int maxY = Math.max(0, (h - getHeight()) / 2);
		mXScroll = Math.max(-maxX, Math.min(mXScroll, maxX));
		mYScroll = Math.max(-maxY, Math.min(mYScroll, maxY));
		int l = (getWidth() - w) / 2 + mXScroll;
		int t = (getHeight() - h) / 2 + mYScroll;
		mChild.layout(l, t, l + w, t + h);
	}
}
