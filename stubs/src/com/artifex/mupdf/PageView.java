// Stand-in for MuPDF's page view (com.artifex.mupdf.PageView, which shows the pixels rendered by
// the native MuPDF library): draws a plain white page of the page's shape, the search hits,
// and the notes and link icons of the page, whose tap rectangles it records in DataHolder.
// Own code written from DetailActivity's calls.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import net.meldelio.library.Notes;
import net.meldelio.library.R;
import net.meldelio.library.gui.detail.links.BaseLinkAction;

public class PageView extends View {
	/** icon size when a drawable has none of its own */
	private static final int ICON_SIZE = 48;
	private static final int HIGHLIGHT_COLOR = 0x80FFFF00;
	private static final int SELECTED_COLOR = 0xFF3399FF;
	/** zero-based */
	protected int mPageNumber;
	/** page size in PDF points */
	private PointF mSize = new PointF();
	/** search hits in page coordinates */
	private RectF[] mSearchBoxes;
	private Paint mPaint = new Paint();

	public PageView(Context context) {
		super(context);
	}

	public void setPage(int page, PointF size) {
		mPageNumber = page;
		mSize = size;
		mSearchBoxes = null;
		requestLayout();
		invalidateViews();
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	public void setSearchBoxes(RectF[] searchBoxes) {
		mSearchBoxes = searchBoxes;
		invalidate();
	}

	/**
	 * MuPDF renders a sharp patch of a zoomed page once it settles. Here the page is drawn at every
	 * scale directly, so there is no patch to add or drop.
	 */
	public void addHq() {
	}

	public void removeHq() {
	}

	/** Notes or links changed or were shown or hidden: record their places anew and redraw. */
	public void invalidateViews() {
		updateClickRects();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) mSize.x, widthMeasureSpec),
				resolveSize((int) mSize.y, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateClickRects();
	}

	/** view pixels per page point */
	private float getScale() {
		return mSize.x > 0 ? getWidth() / mSize.x : 0;
	}

	private Drawable getIcon(int id) {
		return getContext().getResources().getDrawable(id);
	}

	private Rect iconRect(Drawable icon, float x, float y) {
		int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : ICON_SIZE;
		int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : ICON_SIZE;
		return new Rect((int) x, (int) y, (int) x + w, (int) y + h);
	}

	/**
	 * Records, in view coordinates, where this page shows its notes (one-based page key) and its
	 * links (zero-based page key), in the order of DataHolder's lists. A hidden note keeps its
	 * slot with a rectangle that no tap reaches; hidden links have none.
	 */
	private void updateClickRects() {
		float scale = getScale();
		DataHolder holder = DataHolder.getInstance();
		ArrayList<Rect> noteRects = new ArrayList<Rect>();
		ArrayList<Notes> notes = holder.getNotes().get(mPageNumber + 1);
		if (notes != null) {
			Drawable icon = getIcon(R.drawable.note);
			for (Notes note : notes) {
				// A note's place is in the page view's pixels: DetailActivity moves a note to the
				// tap's place in the page view.
				if (ReaderView.mShowNotes)
					noteRects.add(iconRect(icon, note.getXcoord(), note.getYcoord()));
				else
					noteRects.add(new Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE));
			}
		}
		holder.getNotesClickCoordRects().put(mPageNumber + 1, noteRects);

		ArrayList<Rect> linkRects = new ArrayList<Rect>();
		HashMap<Integer, ArrayList<BaseLinkAction>> links = holder.getActionLinks();
		ArrayList<BaseLinkAction> pageLinks = links != null ? links.get(mPageNumber + 1) : null;
		if (pageLinks != null && ReaderView.mShowAdditionalActions) {
			for (BaseLinkAction link : pageLinks) {
				RectF r = link.getRect();
				Rect rect = iconRect(getIcon(link.getIcon()), r.left * scale, r.top * scale);
				rect.union((int) (r.left * scale), (int) (r.top * scale), (int) (r.right * scale), (int) (r.bottom * scale));
				linkRects.add(rect);
			}
		}
		holder.getClickCoordRects().put(mPageNumber, linkRects);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getScale();
		canvas.drawColor(Color.WHITE);
		if (mSearchBoxes != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(HIGHLIGHT_COLOR);
			for (RectF box : mSearchBoxes)
				canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, mPaint);
		}
		updateClickRects();
		DataHolder holder = DataHolder.getInstance();
		ArrayList<Notes> notes = holder.getNotes().get(mPageNumber + 1);
		if (notes != null && ReaderView.mShowNotes) {
			Drawable icon = getIcon(R.drawable.note);
			ArrayList<Rect> rects = holder.getNotesClickCoordRects().get(mPageNumber + 1);
			for (int i = 0; i < notes.size(); i++) {
				icon.setBounds(rects.get(i));
				icon.draw(canvas);
				if (notes.get(i).isSelected()) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(SELECTED_COLOR);
					canvas.drawRect(rects.get(i), mPaint);
				}
			}
		}
		HashMap<Integer, ArrayList<BaseLinkAction>> links = holder.getActionLinks();
		ArrayList<BaseLinkAction> pageLinks = links != null ? links.get(mPageNumber + 1) : null;
		if (pageLinks != null && ReaderView.mShowAdditionalActions) {
			for (BaseLinkAction link : pageLinks) {
				Drawable icon = getIcon(link.getIcon());
				RectF r = link.getRect();
				icon.setBounds(iconRect(icon, r.left * scale, r.top * scale));
				icon.draw(canvas);
			}
		}
	}
}
