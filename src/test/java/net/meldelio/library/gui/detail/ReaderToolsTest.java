/*
 * Opens the reader on edition 101 and exercises its contents dialog, its index dialog, bookmarks
 * and notes. The tests read the rows as "title page" strings and pick entries to check which page
 * is shown. Saved bookmarks and notes are checked after reopening through open(), which clears the
 * application's database session each time. Notes are read from the DataHolder singleton, where
 * those of the page at view index 0 sit under key 1.
 */
package net.meldelio.library.gui.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.artifex.mupdf.DataHolder;
import com.artifex.mupdf.ReaderView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import net.meldelio.library.Notes;
import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.detail.dialog.NoteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** Contents, index search, bookmarks and notes of the reader, on sample edition 101. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {
	private Edition mEdition;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Reader tasks run synchronously on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mEdition = TestSupport.installEdition("101", "1", "Magazin");
	}

	/** Opens the reader on a fresh database session, as after an app restart. */
	private DetailActivity open() throws Exception {
		// mDaoSession is private, so reflection is used to clear it.
		Field session = MyApplication.class.getDeclaredField("mDaoSession");
		session.setAccessible(true);
		session.set(RuntimeEnvironment.getApplication(), null);
		return TestSupport.openReader(mEdition);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ReaderView reader(DetailActivity activity) {
		return TestSupport.reader(activity.findViewById(R.id.rlMain));
	}

	private static Dialog menuDialog(DetailActivity activity, int menuId) {
		// The item must be visible before it is clicked; brokenContentsAndIndexXmlOfferNeitherMenu
		// relies on the hidden case instead.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(menuId).isVisible());
		shadowOf(activity).clickMenuItem(menuId);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** "title page" of a row */
	private static String row(View v) {
		return ((TextView) v.findViewById(R.id.tvTitle)).getText() + " " + ((TextView) v.findViewById(R.id.tvPage)).getText();
	}

	private static String rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(row(list.getAdapter().getView(i, null, list)));
		return rows.toString();
	}

	/** a tap, or a long press when hold is set, at (x, y) of the page view */
	private static void touch(ReaderView reader, int x, int y, boolean hold) {
		View page = reader.getDisplayedView();
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getLeft() + x, page.getTop() + y, 0));
		if (hold)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The UP uses the advanced clock, so the press lasts the full second.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, page.getLeft() + x, page.getTop() + y, 0));
		idle();
	}

	private static ArrayList<Notes> notesOfPage1() {
		ArrayList<Notes> notes = DataHolder.getInstance().getNotes().get(1);
		// A page without notes has no entry, so an empty list is returned instead of null.
		return notes != null ? notes : new ArrayList<Notes>();
	}

	@Test
	public void contentsListTheFileGroupedAndPickShowsPage() throws Exception {
		DetailActivity activity = open();
		// Menu item 5 opens the contents dialog.
		ExpandableListView list = menuDialog(activity, 5).findViewById(R.id.chapterList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			shown.append(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.tvGroupName)).getText()).append(":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				shown.append(" ").append(row(adapter.getChildView(g, c, false, null, list)));
			shown.append(";");
		}
		// Groups in file order, each followed by its chapters as "title page". For example,
		// "Technik" holds "Der neue Motor" on page 1 and "Reifen im Test" on page 2.
		assertEquals("Technik: Der neue Motor 1 Reifen im Test 2;Service: Reifenwechsel 3;", shown.toString());

		// The group must be expanded before its child has a flat list position.
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// Group 1, child 0 is "Reifenwechsel" on page 3, which is view index 2.
		assertEquals(2, reader(activity).getDisplayedViewIndex());
	}

	@Test
	public void brokenContentsAndIndexXmlOfferNeitherMenu() throws Exception {
		// page="x" is not a number, so neither the contents nor the index can be used and both
		// menu items stay hidden.
		Files.writeString(new File(mEdition.getEditionPath(), "contents.xml").toPath(), "<contents><group title=\"A\"><chapter title=\"B\" page=\"x\"/></group></contents>");
		Files.writeString(new File(mEdition.getEditionPath(), "index.xml").toPath(), "<index><entry term=\"A\" page=\"x\"/></index>");
		DetailActivity activity = open();
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(5).isVisible());
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(6).isVisible());
	}

	@Test
	public void indexListsEntriesNarrowedByTypingAndPickShowsPage() throws Exception {
		DetailActivity activity = open();
		Dialog dialog = menuDialog(activity, 6);
		ListView list = dialog.findViewById(R.id.searchList);
		// Menu item 6 lists every index entry in order.
		assertEquals("[Motor 1, Motorleistung 2, Reifen 2, Winterreifen 3]", rows(list));

		((EditText) dialog.findViewById(R.id.etSearchbox)).setText("REIFEN");
		// Typing "REIFEN" keeps the entries that contain it regardless of case: "Reifen" and
		// "Winterreifen".
		assertEquals("[Reifen 2, Winterreifen 3]", rows(list));
		// Row 1 is "Winterreifen 3", so view index 2 is shown.
		list.performItemClick(null, 1, 1);
		assertEquals(2, reader(activity).getDisplayedViewIndex());
	}

	@Test
	public void bookmarkOfPage2IsKeptShowsItsPageAndCanBeDeleted() throws Exception {
		DetailActivity activity = open();
		// Bookmarks record the shown view index 1 as page 2.
		reader(activity).setDisplayedViewIndex(1);
		Dialog dialog = menuDialog(activity, 3);
		dialog.findViewById(R.id.btNewBookmark).performClick();
		((EditText) dialog.findViewById(R.id.etNewBookmark)).setText("Reifen");
		dialog.findViewById(R.id.btSaveBookmark).performClick();
		dialog.findViewById(R.id.btNewBookmark).performClick();
		// A bookmark saved without typed text gets the default title.
		dialog.findViewById(R.id.btSaveBookmark).performClick();

		activity = open();
		// Starting on page 0 shows that picking the bookmark moves the reader.
		reader(activity).setDisplayedViewIndex(0);
		ListView list = menuDialog(activity, 3).findViewById(R.id.bookmarkList);
		String untitled = activity.getString(R.string.bookmark_default_text);
		assertEquals("[Reifen 2, " + untitled + " 2]", rows(list));
		list.performItemClick(null, 0, 0);
		// Picking "Reifen 2" shows view index 1.
		assertEquals(1, reader(activity).getDisplayedViewIndex());

		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBookmark).performClick();
		// The deletion updates the list at once and still holds after reopening.
		assertEquals("[" + untitled + " 2]", rows(list));
		activity = open();
		assertEquals("[" + untitled + " 2]", rows(menuDialog(activity, 3).findViewById(R.id.bookmarkList)));
	}

	/** adds a note on page 1 through the notes menu and opens it with a tap, and again with a tap on another part */
	private Dialog addAndTapNote(DetailActivity activity) {
		reader(activity).setDisplayedViewIndex(0);
		// Menu item 2 opens a popup whose addNote entry adds a note to the shown page.
		shadowOf(activity).clickMenuItem(2);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.addNote));
		idle();
		assertEquals(1, notesOfPage1().size());
		// Copied, so the tap positions stay fixed while the taps run.
		android.graphics.Rect place = new android.graphics.Rect(DataHolder.getInstance().getNotesClickCoordRects().get(1).get(0));
		// A tap near the lower-right corner of the note opens a dialog, which is dismissed; the
		// next tap near the top-left corner must open the note again.
		touch(reader(activity), place.right - 2, place.bottom - 2, false);
		ShadowDialog.getLatestDialog().dismiss();
		touch(reader(activity), place.left + 2, place.top + 2, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NoteDialog && dialog.isShowing());
		return dialog;
	}

	@Test
	public void noteAddedEditedAndMovedIsKept() throws Exception {
		DetailActivity activity = open();
		Dialog dialog = addAndTapNote(activity);
		((EditText) dialog.findViewById(R.id.etNotesText)).setText("Luftdruck prüfen");
		dialog.findViewById(R.id.btSave).performClick();
		assertFalse(dialog.isShowing());

		android.graphics.Rect place = DataHolder.getInstance().getNotesClickCoordRects().get(1).get(0);
		// A long press on the note selects it for moving.
		touch(reader(activity), place.left + 2, place.top + 2, true);
		assertTrue(notesOfPage1().get(0).isSelected());
		// The next tap moves the selected note to (30, 50).
		touch(reader(activity), 30, 50, false);

		open();
		// After reopening, the note's text and its new position (30, 50) are read back from
		// storage.
		assertEquals(1, notesOfPage1().size());
		Notes note = notesOfPage1().get(0);
		assertEquals("Luftdruck prüfen", note.getText());
		assertEquals(30, (int) note.getXcoord());
		assertEquals(50, (int) note.getYcoord());
	}

	@Test
	public void deletedNoteIsGone() throws Exception {
		DetailActivity activity = open();
		// Deleting from the note dialog removes the note both at once and after reopening.
		addAndTapNote(activity).findViewById(R.id.btDelete).performClick();
		assertTrue(notesOfPage1().isEmpty());
		open();
		assertTrue(notesOfPage1().isEmpty());
	}
}
