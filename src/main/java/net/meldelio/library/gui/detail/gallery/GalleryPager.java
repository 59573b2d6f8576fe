/*
 * Shows the image files of one directory, passed in the "extra_path" intent extra, as swipeable
 * pages. onCreate checks the path, then setValues builds the pager before the action bar.
 * setupPager lists the matching files, stores their count in mFilesCount and adds one tab per file
 * through TabsAdapter, each an ImageFragment given the file's full path as "extra_file". The
 * activity listens to its own pager, so every page change rewrites the action bar title as
 * "current/total" from mFilesCount.
 */
package net.meldelio.library.gui.detail.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;

import net.meldelio.library.R;
import net.meldelio.library.classes.ThemeManager;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.gui.detail.gallery.views.GalleryPagerViews;

/**
 * 
 * This class provides a view pager with gallery provided in a directory
 * 
 */
public class GalleryPager extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = GalleryPager.class.getName();
	private GalleryPagerViews views;
	private String mPath;
	private TabsAdapter mAdapter;
	private int mFilesCount;
	/**
	 * Lower-cases the name and accepts it when one of the four extensions appears anywhere in it,
	 * so "Photo.JPG" matches.
	 */
	private FileFilter filter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			String filename = pathname.getName().toLowerCase();

			return filename.contains(".png") || filename.contains(".jpg") || filename.contains(".gif")
					|| filename.contains(".jpeg");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, the order Android needs
		// for a theme to reach the inflated layout.
		ThemeManager.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		views = new GalleryPagerViews(this);

		mPath = getIntent().getStringExtra("extra_path");

		// A null or empty path ends the activity without building the pager or the action bar.
		if (mPath != null && mPath.length() != 0) {
			setValues();
		} else {
			MyLog.e(TAG, "please provide a path to gallery");
			finish();
		}

	}

	private void setValues() {
		// The order matters: setupPager sets mFilesCount, which the title written by
		// setupActionbar reads.
		setupPager();
		setupActionbar();
	}

	private void setupActionbar() {
		// getCurrentItem is zero-based, so the first of five pages shows "1/5".
		setPageTitle(views.pager.getCurrentItem() + 1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * setup the pager
	 */
	private void setupPager() {
		mAdapter = new TabsAdapter(this, getActionBar(), views.pager);
		views.pager.setOnPageChangeListener(this);

		File folder = new File(mPath);
		MyLog.d(TAG, "path: " + mPath);
		// listFiles returns null when the path is not a readable directory; that case shows a
		// toast and finishes.
		File files[] = folder.listFiles(filter);
		if (files != null) {
			mFilesCount = files.length;
			MyLog.d(TAG, "filesCount: " + mFilesCount);
			String filePath = "";
			for (int i = 0; i < mFilesCount; i++) {
				// For example, "/sdcard/gallery" and "a.jpg" give "/sdcard/gallery/a.jpg".
				filePath = mPath + File.separator + files[i].getName();
				Bundle args = new Bundle();
				args.putString("extra_file", filePath);
				ActionBar.Tab tab = getActionBar().newTab();
				// Pages follow the order of the listFiles array, which Java does not sort.
				mAdapter.addTab(tab, ImageFragment.class, args);
			}
		} else {
			Toast.makeText(this, R.string.file_not_found_message, Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	/**
	 * set current page number as actionbar title
	 */
	private void setPageTitle(int curPage) {
		getActionBar().setTitle(curPage + "/" + mFilesCount);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			// The home (up) button simply closes this activity.
			case android.R.id.home:
				finish();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, so it is shifted by one as in setupActionbar.
		setPageTitle(position + 1);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
