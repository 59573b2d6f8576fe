/*
 * Shows the pages found by the last full-text search in a dialog. setData pulls the result list
 * from the shared SearchTaskResult instance and refreshes the adapter, and each row shows the
 * page's thumbnail, hit count and one-based page number. A click dismisses the dialog and passes
 * the result's page to the callback unchanged.
 */
package net.meldelio.library.gui.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.classes.ThumbHolder;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.SearchResult;
import net.meldelio.library.entities.SearchTaskResult;
import net.meldelio.library.gui.detail.callbacks.PageSelectionCallback;

/**
 * Lists the pages of the last full-text search (thumbnail, number of hits, page). A pick shows
 * the page.
 */
public class SearchResultDialog extends Dialog {
	/**
	 * This list is empty until setData is called, so the list view stays blank if it never is.
	 */
	private ArrayList<SearchResult> mResults = new ArrayList<SearchResult>();
	private PageSelectionCallback mCallback;
	/**
	 * Source of page thumbnails, looked up by one-based page number in getView.
	 */
	private ThumbHolder mThumbHolder;
	private ResultAdapter mAdapter = new ResultAdapter();

	public SearchResultDialog(Context context, Edition edition, ThumbHolder thumbHolder) {
		super(context);
		mThumbHolder = thumbHolder;
		// The title reads as the search label, a colon and the edition's title.
		setTitle(context.getString(R.string.search) + ": " + edition.getTitle());
		setContentView(R.layout.dialog_search_result);
		ListView list = (ListView) findViewById(R.id.searchList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// Result pages are already zero-based, so no one is subtracted here, unlike in the
				// index dialog.
				if (mCallback != null)
					mCallback.onPageSelected(mResults.get(position).getPage());
			}
		});
	}

	/** takes the results of the last search from SearchTaskResult */
	public void setData() {
		// The instance's list is used as it stands; calling setData again after a new search picks
		// up the newer results.
		mResults = SearchTaskResult.getInstance().getSearchResults();
		mAdapter.notifyDataSetChanged();
	}

	public void setOnPageSelectedListener(PageSelectionCallback callback) {
		mCallback = callback;
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public SearchResult getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_search_result, parent, false);
			// Example: a result on page 0 shows thumbnail 1 and the label 1, and its hit count is
			// the number of search boxes it carries.
			SearchResult result = getItem(position);
			// result pages are zero-based, thumbnails and labels count from one
			((ImageView) convertView.findViewById(R.id.ivPage)).setImageBitmap(mThumbHolder.getThumb(result.getPage() + 1));
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(
					String.format(getContext().getString(R.string.cnt_occurences), result.getSearchBoxes().length));
			((TextView) convertView.findViewById(R.id.tvPage)).setText(String.valueOf(result.getPage() + 1));
			return convertView;
		}
	}
}
