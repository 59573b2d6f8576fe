/*
 * Drives ArchiveActivity under Robolectric with editions 101 and 102 installed by TestSupport.
 * Results are read from the grid's adapter, and menu items, row buttons and dialog buttons are
 * clicked. The tests check the listing, the category filter, deletion, the empty state, and the
 * launches of the detail and store screens. AsyncTask work runs inline on the calling thread, and
 * idle() drains the main looper so that posted results reach the views before each assertion.
 */
package net.meldelio.library.gui.archive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {
	private Edition mEd101, mEd102;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Background tasks run at once on the calling thread, so their results only need a
		// main-looper idle to show up.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * With install false no edition is installed and mEd101 and mEd102 keep their old values;
	 * emptyTextWhenNone uses this case.
	 */
	private ArchiveActivity start(boolean install) {
		if (install) {
			mEd101 = TestSupport.installEdition("101", "1", "Magazin");
			mEd102 = TestSupport.installEdition("102", "2", "Spezial");
		}
		// setup() takes the activity through create, start and resume. The idle afterwards lets
		// the posted edition loading reach the grid.
		ArchiveActivity act = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		idle();
		return act;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Adapter adapter(ArchiveActivity act) {
		return ((android.widget.GridView) act.findViewById(R.id.grid)).getAdapter();
	}

	/**
	 * Rows are found by edition id rather than by position, so the tests do not depend on sort
	 * order. Each call builds a fresh view from the adapter's current data, and an id that is not
	 * present fails the test.
	 */
	private static View row(ArchiveActivity act, String id, int viewId) {
		Adapter a = adapter(act);
		for (int i = 0; i < a.getCount(); i++)
			if (((Edition) a.getItem(i)).getID().equals(id))
				return a.getView(i, null, null).findViewById(viewId);
		throw new AssertionError("no row " + id);
	}

	private static String title(ArchiveActivity act, String id) {
		return ((TextView) row(act, id, R.id.tvTitle)).getText().toString();
	}

	@Test
	public void listsBothEditionsWithTitles() {
		ArchiveActivity act = start(true);
		assertEquals(2, adapter(act).getCount());
		assertEquals(mEd101.getTitle(), title(act, "101"));
		assertEquals(mEd102.getTitle(), title(act, "102"));
		// Edition 101's date is expected in day.month.year form.
		assertEquals("15.01.2024", ((TextView) row(act, "101", R.id.tvDate)).getText().toString());
		Drawable preview = ((ImageView) row(act, "101", R.id.ivItem)).getDrawable();
		// The cast fails, and so does the test, unless the preview was loaded as a bitmap.
		assertNotNull(((BitmapDrawable) preview).getBitmap());
		assertEquals(View.GONE, act.findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void categoryFilterShowsOne() {
		ArchiveActivity act = start(true);
		// Menu item 102 opens the category chooser; item 101 opens the store, as
		// storeItemOpensStore shows.
		assertTrue(shadowOf(act).clickMenuItem(102));
		// Pending fragment transactions are run so the dialog is showing before getLatestDialog
		// reads it.
		act.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// Three entries: the all-categories entry, then one each for "Magazin" and "Spezial".
		assertEquals(3, items.length);
		assertEquals(act.getString(R.string.all_cat), items[0].toString());
		// The category is looked up by name. It must be past index 0, which holds the
		// all-categories entry.
		int spezial = Arrays.asList(items).indexOf("Spezial");
		assertTrue(spezial > 0);
		shadowOf(dialog).clickOnItem(spezial);
		idle();
		// Only edition 102 belongs to "Spezial".
		assertEquals(1, adapter(act).getCount());
		assertEquals(mEd102.getTitle(), title(act, "102"));
	}

	@Test
	public void deleteAsksAndRemovesFolderAndRow() {
		ArchiveActivity act = start(true);
		row(act, "102", R.id.btDelete).performClick();
		act.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button cancels, so both rows must remain.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, adapter(act).getCount());
		row(act, "102", R.id.btDelete).performClick();
		act.getFragmentManager().executePendingTransactions();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming deletes only edition 102's folder; 101's folder stays.
		assertFalse(new File(mEd102.getEditionPath()).exists());
		assertTrue(new File(mEd101.getEditionPath()).exists());
		assertEquals(1, adapter(act).getCount());
		// The grid stays visible while one edition is left.
		assertEquals(View.VISIBLE, act.findViewById(R.id.grid).getVisibility());
		row(act, "101", R.id.btDelete).performClick();
		act.getFragmentManager().executePendingTransactions();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting the last edition swaps the grid for the empty text.
		assertEquals(0, adapter(act).getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tvEmpty).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.grid).getVisibility());
	}

	@Test
	public void emptyTextWhenNone() {
		ArchiveActivity act = start(false);
		assertEquals(View.VISIBLE, act.findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void viewStartsDetailWithEdition() {
		ArchiveActivity act = start(true);
		row(act, "101", R.id.btAction).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// The edition travels as a parcelable extra and keeps its id and edition path.
		Edition ed = intent.getParcelableExtra("extra_edition_object");
		assertEquals("101", ed.getID());
		assertEquals(mEd101.getEditionPath(), ed.getEditionPath());
	}

	@Test
	public void storeItemOpensStore() {
		ArchiveActivity act = start(true);
		assertTrue(shadowOf(act).clickMenuItem(101));
		assertEquals(StoreActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
