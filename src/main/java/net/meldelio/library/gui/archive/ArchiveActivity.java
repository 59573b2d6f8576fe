/*
 * Shows the archived editions in a grid. The list is read from MyApplication through
 * ArchiveAdapter, which can filter it by category name. onCreate starts ReadArchivedEditionsTask.
 * A broadcast makes renderUI reload the full list, but the receiver is registered only between
 * onResume and onPause. Deleting is a two-step exchange: the delete click stores mSelectedEdition
 * and opens a yes/no dialog. onYesSelected then removes the edition from the adapter and the
 * application and runs DeleteEditionTask, whose callback refreshes the menu and the empty view.
 */
package net.meldelio.library.gui.archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import net.meldelio.library.R;
import net.meldelio.library.classes.statistics.StatisticsWrapper;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.MainActivity;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.archive.adapter.ArchiveAdapter;
import net.meldelio.library.gui.archive.fragments.CategoryFragmentDialog;
import net.meldelio.library.gui.archive.fragments.YesNoDialogFragment;
import net.meldelio.library.gui.archive.tasks.DeleteEditionTask;
import net.meldelio.library.gui.archive.tasks.ReadArchivedEditionsTask;
import net.meldelio.library.gui.archive.views.ArchiveActivityViews;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.store.StoreActivity;

public class ArchiveActivity extends MainActivity implements CategoryFragmentDialog.CategorySelectedInterface,
        YesNoDialogFragment.DialogChoiceInterface {
	/**
	 * These item IDs connect onCreateOptionsMenu to the switch in onOptionsItemSelected.
	 */
	private final static int MENU_STORE = 101;
	private final static int MENU_CATEGORY = 102;

	private ArchiveAdapter mAdapter;
	private MenuItem mMenuCategory;
	/**
	 * Set by the delete click before the user answers the dialog, and used by onYesSelected.
	 */
	private Edition mSelectedEdition;
	private ArchiveActivityViews views;

	private BroadcastReceiver mArchiveItemChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reloading this way also clears any category filter, because renderUI passes a null
			// category.
			renderUI();
		}
	};

	private DeleteEditionTask.DeleteEditionInterface deleteEditionCallback = new DeleteEditionTask.DeleteEditionInterface() {
		public void onDeleteStart() {
			setProgressBarIndeterminateVisibility(true);
		}

		public void onDeleteFinished() {
			setProgressBarIndeterminateVisibility(false);
			// The list may have shrunk, so the category menu visibility and the empty view are
			// worked out again.
			setCategoryMenu();
			showCorrectUI();
		}
	};

	private View.OnClickListener mOnOpenClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the adapter position as an Integer.
			Edition ed = mAdapter.getItem((Integer) v.getTag());

			// Statistics
			StatisticsWrapper.recordEventOpen(ed.getTitle());

			Intent detailIntent = new Intent(ArchiveActivity.this, DetailActivity.class);
			// The Edition is passed as a Parcelable extra under this key.
			detailIntent.putExtra("extra_edition_object", ed);
			startActivity(detailIntent);
		}

	};

	private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			YesNoDialogFragment newFragment = YesNoDialogFragment.newInstance(getString(R.string.delete_item),
			        getString(R.string.really_delete_item), getString(R.string.delete_item),
			        getString(R.string.cancel));
			newFragment.show(getFragmentManager(), "yesnodialog");

			// The answer arrives later through onYesSelected or onNoSelected, which is why the
			// chosen edition is kept in a field.
			mSelectedEdition = mAdapter.getItem((Integer) v.getTag());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this call comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive);

		// views must be bound before setValues attaches the adapter to views.grid.
		views = new ArchiveActivityViews(this);

		readArchivedEditions();
		setValues();
		setActionbar();
	}

	private void readArchivedEditions() {
		new ReadArchivedEditionsTask(ArchiveActivity.this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so broadcasts update the grid only while the
		// activity is in the foreground.
		registerReceiver(mArchiveItemChangedReceiver, new IntentFilter("net.meldelio.library.ARCHIVE_ITEM_CHANGED"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatisticsWrapper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatisticsWrapper.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mArchiveItemChangedReceiver);
	}

	public void renderUI() {
		// A null category shows every archived edition, and the category menu says so.
		mAdapter.setDataset(((MyApplication) getApplication()).getArchiveEditions(), null);
		if (mMenuCategory != null)
			mMenuCategory.setTitle(R.string.all_cat);
		setCategoryMenu();
		showCorrectUI();
	}

	public void showCorrectUI() {
		// An empty adapter shows the empty message in place of the grid.
		if (mAdapter.getCount() == 0) {
			views.tvEmpty.setVisibility(View.VISIBLE);
			views.grid.setVisibility(View.GONE);
		} else {
			views.tvEmpty.setVisibility(View.GONE);
			views.grid.setVisibility(View.VISIBLE);
		}
	}

	private void setValues() {
		// Hides the progress indicator requested in onCreate until a delete starts.
		setProgressBarIndeterminateVisibility(false);
		mAdapter = new ArchiveAdapter(this);
		mAdapter.setOnDeleteClick(mOnDeleteClickListener);
		mAdapter.setOnOpenClick(mOnOpenClickListener);
		views.grid.setAdapter(mAdapter);
	}

	private void setActionbar() {
		getActionBar().setTitle(R.string.archive);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mMenuCategory = menu.add(Menu.NONE, MENU_CATEGORY, Menu.NONE, R.string.all_cat);
		mMenuCategory.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The category item starts hidden, and setCategoryMenu decides when to show it.
		mMenuCategory.setVisible(false);

		menu.add(Menu.NONE, MENU_STORE, Menu.NONE, R.string.store).setShowAsAction(
		        MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		setCategoryMenu();

		return true;
	}

	public void setCategoryMenu() {
		// mMenuCategory is null until the options menu has been created.
		if (mMenuCategory != null) {
			// This counts editions, not categories. With 0 or 1 archived editions the item stays
			// hidden, and with 2 or more it shows.
			if (((MyApplication) getApplication()).getArchiveEditions().size() > 1) {
				mMenuCategory.setVisible(true);
			} else {
				mMenuCategory.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_STORE:
			Intent intStore = new Intent(ArchiveActivity.this, StoreActivity.class);
			startActivity(intStore);
			return true;
		case MENU_CATEGORY:
			// The menu title passes the current selection to the dialog, together with the full
			// archived list.
			CategoryFragmentDialog newFragment = CategoryFragmentDialog.newInstance(mMenuCategory.getTitle().toString(),
			        ((MyApplication) getApplication()).getArchiveEditions());
			newFragment.show(getFragmentManager(), "dialog");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCategorySelected(String categoryName) {
		// Picking the "all categories" label removes the filter by passing a null category. Any
		// other name filters by that name and becomes the menu title.
		if (categoryName.equals(getString(R.string.all_cat))) {
			mAdapter.setDataset(((MyApplication) getApplication()).getArchiveEditions(), null);
			mMenuCategory.setTitle(R.string.all_cat);
		} else {
			mAdapter.setDataset(((MyApplication) getApplication()).getArchiveEditions(), categoryName);
			mMenuCategory.setTitle(categoryName);
		}
	}

	@Override
	public void onYesSelected() {
		// The edition leaves the adapter and the application's list at once. The files are then
		// deleted in the background, and onDeleteFinished updates the menu and the empty view.
		mAdapter.removeItem(mSelectedEdition);
		((MyApplication) getApplication()).removeArchivedEdition(mSelectedEdition);

		DeleteEditionTask task = new DeleteEditionTask();
		task.setCallback(deleteEditionCallback);
		task.execute(mSelectedEdition);
	}

	@Override
	public void onNoSelected() {

	}

}
