/*
 * Feeds a set number of page thumbnails to an adapter view, taking each image from ThumbHolder and
 * labelling it with its page number. The count is fixed at construction, and each item and id is
 * simply its position.
 */
package net.meldelio.library.gui.detail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.meldelio.library.R;
import net.meldelio.library.classes.ThumbHolder;

/**
 * One thumbnail per page for the reader's thumbnail strip. Positions are zero-based pages; the
 * thumbnail files and the page labels count from one.
 */
public class ThumbAdapter extends BaseAdapter {
	private Context mContext;
	private ThumbHolder mThumbHolder;
	private int mCount;

	public ThumbAdapter(Context context, ThumbHolder thumbHolder, int count) {
		mContext = context;
		mThumbHolder = thumbHolder;
		mCount = count;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates adapter_thumb only when no recycled row is given; both child views are reset on
		// every call, so a reused row never shows a stale page.
		View view = convertView != null ? convertView : View.inflate(mContext, R.layout.adapter_thumb, null);
		((ImageView) view.findViewById(R.id.ivThumb)).setImageBitmap(mThumbHolder.getThumb(position + 1));
		((TextView) view.findViewById(R.id.tvPage)).setText(String.valueOf(position + 1));
		return view;
	}
}
