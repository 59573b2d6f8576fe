/*
 * Serves a list of views that are already built to an AdapterView. getView and getItem both return
 * the stored view at the position and ignore convertView, and each item id is simply its position.
 */
package net.meldelio.library.gui.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over views that are already built; getItem returns the view itself.
 */
public class RowAdapter extends BaseAdapter {
	private ArrayList<View> mData = new ArrayList<View>();

	/**
	 * The context is neither kept nor used.
	 */
	public RowAdapter(Context context) {
	}

	public void setData(ArrayList<View> data) {
		// The caller's list itself is kept, not a copy, so addAll later appends to that same list.
		mData = data;
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<View> views) {
		mData.addAll(views);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mData.get(position);
	}
}
