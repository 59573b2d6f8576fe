/*
 * Shows an edition's index in a dialog and narrows it as the user types. setData stores the full
 * list, the search box's watcher reruns filter after every edit, and filter rebuilds mShown, which
 * both the adapter and the click listener read. A click dismisses the dialog and hands the clicked
 * entry's page, minus one, to the callback set by setOnPageSelectedListener.
 */
package net.meldelio.library.gui.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import net.meldelio.library.R;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.detail.IndexObject;
import net.meldelio.library.gui.detail.callbacks.PageSelectionCallback;

/**
 * Lists the index entries (term and page) whose term contains the text typed in the search box,
 * ignoring case. A pick shows the entry's page.
 */
public class SearchIndexDialog extends Dialog {
	/**
	 * Full entry list as last passed to setData; it is empty until then, so the dialog starts with
	 * no rows.
	 */
	private ArrayList<IndexObject> mIndex = new ArrayList<IndexObject>();
	/**
	 * Entries matching the current search text, in index order; a row position in the list view is
	 * a position in this list.
	 */
	private ArrayList<IndexObject> mShown = new ArrayList<IndexObject>();
	private PageSelectionCallback mCallback;
	private EditText mSearchBox;
	private IndexAdapter mAdapter = new IndexAdapter();

	public SearchIndexDialog(Context context, Edition edition) {
		super(context);
		setTitle(R.string.search_index);
		setContentView(R.layout.dialog_search_index);
		mSearchBox = (EditText) findViewById(R.id.etSearchbox);
		mSearchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke rebuilds the match list from the full index.
				filter();
			}
		});
		ListView list = (ListView) findViewById(R.id.searchList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: clicking an entry whose page is 5 passes 4 to onPageSelected.
				dismiss();
				// index pages are one-based, the callback takes the zero-based index
				if (mCallback != null)
					mCallback.onPageSelected(mShown.get(position).getPage() - 1);
			}
		});
	}

	public void setData(ArrayList<IndexObject> index) {
		// The list is kept as given and filtered at once against whatever text the box already
		// holds.
		mIndex = index;
		filter();
	}

	public void setOnPageSelectedListener(PageSelectionCallback callback) {
		mCallback = callback;
	}

	private void filter() {
		// Lower-casing both the query and each term with the default locale makes the match ignore
		// case. An empty box gives the empty string, which every term contains, so all entries are
		// shown.
		String text = mSearchBox.getText().toString().toLowerCase(Locale.getDefault());
		// A fresh list replaces the old one, and the adapter is then told to redraw from it.
		mShown = new ArrayList<IndexObject>();
		for (IndexObject entry : mIndex) {
			if (entry.getTerm().toLowerCase(Locale.getDefault()).contains(text))
				mShown.add(entry);
		}
		mAdapter.notifyDataSetChanged();
	}

	private class IndexAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public IndexObject getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions within mShown, so they change whenever the filter does.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only a missing row is inflated before its term
			// and page texts are set.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_content, parent, false);
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(getItem(position).getTerm());
			((TextView) convertView.findViewById(R.id.tvPage)).setText(String.valueOf(getItem(position).getPage()));
			return convertView;
		}
	}
}
