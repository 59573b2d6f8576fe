/*
 * Keeps an in-memory bookmark list that mirrors the database: every insert and delete goes both to
 * BookmarkDao and to mBookmarks, then the adapter redraws. The caller supplies the list with
 * setData, the one-based page for new bookmarks with setCurrentPage, and the page callback;
 * without setData the list starts empty, and without a callback a pick only closes the dialog.
 */
package net.meldelio.library.gui.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import net.meldelio.library.Bookmark;
import net.meldelio.library.BookmarkDao;
import net.meldelio.library.R;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.detail.callbacks.PageSelectionCallback;

/**
 * Lists the edition's bookmarks (first page of the flipper), adds one for the current page under
 * a typed title (second page), deletes one; a pick shows its page. Bookmarks are stored with
 * BookmarkDao.
 */
public class BookmarkDialog extends Dialog {
	private Edition mEdition;
	private List<Bookmark> mBookmarks = new ArrayList<Bookmark>();
	private int mCurrentPage;
	private PageSelectionCallback mCallback;
	private BookmarkDao mDao;
	private ViewFlipper mFlipper;
	private EditText mTitleText;
	private BookmarkAdapter mAdapter = new BookmarkAdapter();

	public BookmarkDialog(Context context, Edition edition) {
		super(context);
		mEdition = edition;
		// The context's application must be MyApplication, otherwise this cast throws.
		mDao = ((MyApplication) context.getApplicationContext()).getDaoSession().getBookmarkDao();
		setTitle(R.string.bookmarks);
		setContentView(R.layout.dialog_bookmarks);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mTitleText = (EditText) findViewById(R.id.etNewBookmark);
		ListView list = (ListView) findViewById(R.id.bookmarkList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// bookmark pages are one-based, the callback takes the zero-based index
				if (mCallback != null)
					mCallback.onPageSelected(mBookmarks.get(position).getPage() - 1);
			}
		});
		findViewById(R.id.btNewBookmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTitleText.setText("");
				// Child 1 of the flipper is the title entry page; the field is cleared so a
				// previous title is not offered again.
				mFlipper.setDisplayedChild(1);
			}
		});
		findViewById(R.id.btSaveBookmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = mTitleText.getText().toString().trim();
				// An empty or blank title falls back to the bookmark_default_text string.
				if (title.length() == 0)
					title = getContext().getString(R.string.bookmark_default_text);
				// mCurrentPage is 0 if setCurrentPage was never called, and the new bookmark then
				// lists as page 0.
				Bookmark bookmark = new Bookmark(null, mEdition.getID(), mCurrentPage, title);
				mDao.insert(bookmark);
				mBookmarks.add(bookmark);
				mAdapter.notifyDataSetChanged();
				mFlipper.setDisplayedChild(0);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the dialog is shown it opens on the list page, even if it was closed while a
		// title was being typed.
		mFlipper.setDisplayedChild(0);
	}

	public void setData(List<Bookmark> bookmarks) {
		// Keeps the given list itself, not a copy, so later adds and deletes here change the
		// caller's list too.
		mBookmarks = bookmarks;
		mAdapter.notifyDataSetChanged();
	}

	/** @param page the one-based page a new bookmark is set on */
	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	public void setOnPageSelectedListener(PageSelectionCallback callback) {
		mCallback = callback;
	}

	private class BookmarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBookmarks.size();
		}

		@Override
		public Bookmark getItem(int position) {
			return mBookmarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_bookmark, parent, false);
			final Bookmark bookmark = getItem(position);
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(bookmark.getTitle());
			((TextView) convertView.findViewById(R.id.tvPage)).setText(String.valueOf(bookmark.getPage()));
			// The listener is set anew on each bind, so a recycled row deletes the bookmark it now
			// shows, not the one it showed before.
			convertView.findViewById(R.id.deleteBookmark).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Database row first, then the in-memory list, then the redraw; the dialog
					// stays open.
					mDao.delete(bookmark);
					mBookmarks.remove(bookmark);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
