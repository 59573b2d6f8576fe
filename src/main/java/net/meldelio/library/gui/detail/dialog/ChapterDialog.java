/*
 * Shows a two-level contents list: each top-level Chapter in the list given to setData is a group
 * header, and the entries of its getChapters() are the rows beneath it. Only rows react to taps; a
 * tap closes the dialog and hands the row's page to the callback set with
 * setOnPageSelectedListener.
 */
package net.meldelio.library.gui.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.entities.Chapter;
import net.meldelio.library.gui.detail.callbacks.PageSelectionCallback;

/**
 * Lists the contents: the groups with their chapters and pages. A pick on a chapter shows its page.
 */
public class ChapterDialog extends Dialog {
	private ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
	private PageSelectionCallback mCallback;
	private ChapterAdapter mAdapter = new ChapterAdapter();

	public ChapterDialog(Context context) {
		super(context);
		setTitle(R.string.toolbar_contentsbutton);
		setContentView(R.layout.dialog_content);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.chapterList);
		list.setAdapter(mAdapter);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				dismiss();
				// chapter pages are one-based, the callback takes the zero-based index
				if (mCallback != null)
					mCallback.onPageSelected(mAdapter.getChild(groupPosition, childPosition).getPage() - 1);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	public void setData(ArrayList<Chapter> chapters) {
		// Holds the caller's list itself; groups are read from it on every redraw, so later
		// changes show after notifyDataSetChanged.
		mChapters = chapters;
		mAdapter.notifyDataSetChanged();
	}

	/** @return the number of groups */
	public int getCount() {
		// Chapters inside the groups are not counted: two groups of three chapters each give 2.
		return mChapters.size();
	}

	public void setOnPageSelectedListener(PageSelectionCallback callback) {
		mCallback = callback;
	}

	private class ChapterAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mChapters.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with an empty chapter list shows no rows when expanded.
			return mChapters.get(groupPosition).getChapters().size();
		}

		@Override
		public Chapter getGroup(int groupPosition) {
			return mChapters.get(groupPosition);
		}

		@Override
		public Chapter getChild(int groupPosition, int childPosition) {
			return mChapters.get(groupPosition).getChapters().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids restart at 0 in every group, so they are unique only within one group;
			// hasStableIds reports false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Rows are recycled; the title is set on every call so a reused view never keeps an
			// old group's name.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_content_group, parent, false);
			((TextView) convertView.findViewById(R.id.tvGroupName)).setText(getGroup(groupPosition).getTitle());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_content, parent, false);
			// Both title and page text are rewritten on each bind; the page shows one-based as
			// stored.
			Chapter chapter = getChild(groupPosition, childPosition);
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(chapter.getTitle());
			((TextView) convertView.findViewById(R.id.tvPage)).setText(String.valueOf(chapter.getPage()));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Without true here the child click listener above would never be called.
			return true;
		}
	}
}
