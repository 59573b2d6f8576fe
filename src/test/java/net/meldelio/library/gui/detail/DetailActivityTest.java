/*
 * Opens DetailActivity on the installed edition 101, a three-page PDF, and drives it with touch
 * sequences, menu item ids and dialog buttons. The tests cover page turning, restoring the last
 * page, the thumbnail strip, full-text search, sharing a marked area, handing the PDF to other
 * apps, and corrupt or password-protected files. PDFBox writes replacement PDFs into the edition
 * folder before the reader is opened. AsyncTask work runs inline, except where one test swaps the
 * executor to a thread pool or to a queue to control when a search runs.
 */
package net.meldelio.library.gui.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SearchView;

import com.artifex.mupdf.ReaderView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.SearchTaskResult;
import net.meldelio.library.gui.detail.dialog.SearchResultDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	private Edition mEdition;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Reader tasks run synchronously, so their results only need an idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mEdition = TestSupport.installEdition("101", "1", "Magazin");
	}

	private DetailActivity open() {
		return TestSupport.openReader(mEdition);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ReaderView reader(DetailActivity activity) {
		return TestSupport.reader(activity.findViewById(R.id.rlMain));
	}

	/** a finger put down at the first point (x, y), moved through the others, lifted */
	private static void touch(View view, float... xy) {
		// All events share one down time, as events of a single gesture do.
		long down = SystemClock.uptimeMillis();
		// last is the index of the final x value. For touch(v, 160, 200) it is 0, which gives a
		// single DOWN and then an UP at the same point: a tap.
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Event time grows by 25 ms per array index, so successive points are 50 ms apart.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 25 * i, action, xy[i], xy[i + 1], 0));
		}
		// The UP is sent at the last point with a time after every move.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 25 * xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
		idle();
	}

	private static Intent chosen(DetailActivity activity, int menuId) {
		shadowOf(activity).clickMenuItem(menuId);
		// Menu items 7 and 8 start a chooser; the real intent is wrapped in its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void opensAtFirstPageSwipeTurnsAndReopenStartsThere() {
		ReaderView reader = reader(open());
		assertEquals(3, reader.getAdapter().getCount());
		assertEquals(0, reader.getDisplayedViewIndex());

		// A drag from x 280 to x 60 at constant height swipes left and shows the next page.
		touch(reader, 280, 200, 250, 200, 150, 200, 60, 200);
		assertEquals(1, reader.getDisplayedViewIndex());

		// Reopening the reader starts at the page last shown, index 1.
		assertEquals(1, reader(open()).getDisplayedViewIndex());
	}

	@Test
	public void tapShowsBarsAndThumbnailTapShowsItsPage() {
		DetailActivity activity = open();
		ReaderView reader = reader(activity);
		// A tap at (160, 200) shows the action bar.
		touch(reader, 160, 200);
		assertTrue(activity.getActionBar().isShowing());

		Gallery gallery = activity.findViewById(R.id.gridThumbs);
		assertEquals(3, gallery.getAdapter().getCount());
		// Picking thumbnail 2 shows page index 2.
		gallery.performItemClick(null, 2, 2);
		assertEquals(2, reader.getDisplayedViewIndex());
	}

	@Test
	public void searchListsPagesWithHitsAndTellsWhenNothingIsFound() {
		DetailActivity activity = open();
		Menu menu = shadowOf(activity).getOptionsMenu();
		SearchView search = null;
		// The SearchView is found by scanning the menu's action views.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getActionView() instanceof SearchView)
				search = (SearchView) menu.getItem(i).getActionView();
		}
		// true submits the query, which starts the search.
		search.setQuery("Motor", true);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SearchResultDialog);
		ListView list = dialog.findViewById(R.id.searchList);
		// "Motor" occurs on two pages. Picking row 1 shows page index 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		ReaderView reader = reader(activity);
		assertEquals(1, reader.getDisplayedViewIndex());

		search.setQuery("Zebrastreifen", true);
		idle();
		// A search with no hits gives no list, only a toast with the count 0 filled in.
		assertEquals(String.format(activity.getString(R.string.cnt_occurences), 0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharePartGivesJpegAndSendIntent() throws Exception {
		DetailActivity activity = open();
		// Menu item 4 switches to share mode and shows the marking overlay.
		shadowOf(activity).clickMenuItem(4);
		View shareView = activity.findViewById(R.id.shareView);
		assertEquals(View.VISIBLE, shareView.getVisibility());
		// The area is drawn from (140, 160) to (20, 20), so its corners arrive in reverse order
		// and must still make a valid area.
		touch(shareView, 140, 160, 60, 60, 20, 20); // drawn upwards to the left

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		byte[] jpeg = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
		// Every JPEG file starts with the bytes FF D8.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The overlay is hidden again after sharing.
		assertEquals(View.GONE, shareView.getVisibility());
	}

	@Test
	public void shareAreaIsKeptOnThePageAndATapSharesNothing() {
		DetailActivity activity = open();
		View shareView = activity.findViewById(R.id.shareView);
		shadowOf(activity).clickMenuItem(4);
		// A tap marks an area of zero size, so confirming starts nothing.
		touch(shareView, 100, 100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).clickMenuItem(4);
		// A drag that ends outside the page still yields an area, held to the page, which is
		// shared.
		touch(shareView, 100, 100, 5000, 5000); // past the page's lower right corner
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void searchStopsWhenReplacedOrWhenTheReaderCloses() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			// Sixty pages, each containing "Motor", make the search long enough that a second
			// search can start while the first still runs.
			for (int i = 0; i < 60; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(PDType1Font.HELVETICA, 12);
					text.newLineAtOffset(72, 700);
					text.showText("Motor");
					text.endText();
				}
			}
			doc.save(new File(mEdition.getEditionPath(), "edition.pdf"));
		}
		ActivityController<DetailActivity> controller = TestSupport.readerController(mEdition);
		DetailActivity activity = controller.get();

		// a new search while the first still runs: only the new one's hits (none) are left
		ExecutorService worker = Executors.newCachedThreadPool();
		// From here on tasks run on real worker threads, concurrently with the test thread.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		activity.search("Motor");
		// Waits up to 500 × 5 ms = 2.5 s for the first search's hits to appear, so the second
		// search surely starts while the first is running.
		for (int i = 0; i < 500 && !SearchTaskResult.getInstance().hasResults(); i++) {
			Thread.sleep(5);
		}
		activity.search("Zebrastreifen");
		worker.shutdown();
		// Both searches must finish within 60 seconds before their results are checked.
		assertTrue(worker.awaitTermination(60, TimeUnit.SECONDS));
		idle();
		assertFalse(SearchTaskResult.getInstance().hasResults());

		// leaving the reader ends a search that has not run yet: it reports nothing
		List<Runnable> queued = new ArrayList<Runnable>();
		// Tasks are only collected here, so none runs before the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		activity.search("Motor");
		controller.pause().stop().destroy();
		int toasts = ShadowToast.shownToastCount();
		// The queued search runs after destroy; the toast count must stay unchanged.
		queued.forEach(Runnable::run);
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void sendAndOpenPdfHandOverThePdf() {
		DetailActivity activity = open();
		// The edition's PDF path that both handed-over intents must point to.
		String pdf = mEdition.getEditionPath() + "/edition.pdf";
		Intent send = chosen(activity, 7);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(pdf, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Eine Ausgabe", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// Menu item 8 opens the PDF in another app as application/pdf.
		Intent view = chosen(activity, 8);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf, view.getData().getPath());
	}

	@Test
	public void corruptPdfRemovesEdition() throws Exception {
		// Bytes that are not a PDF: opening shows the corrupt-download toast, deletes the edition
		// folder and finishes the activity.
		Files.write(new File(mEdition.getEditionPath(), "edition.pdf").toPath(), "garbage".getBytes());
		DetailActivity activity = open();
		assertEquals(activity.getString(R.string.download_corrupt), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(mEdition.getEditionPath()).exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void passwordPdfOpensWithAdCode() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			// The file is protected with user password "geheim"; the AdCode setting supplies that
			// same password, so the reader can open the single page.
			doc.protect(new StandardProtectionPolicy("owner", "geheim", new AccessPermission()));
			doc.save(new File(mEdition.getEditionPath(), "edition.pdf"));
		}
		TestSupport.setSetting("AdCode", "geheim");
		DetailActivity activity = open();
		assertFalse(activity.isFinishing());
		assertEquals(1, reader(activity).getAdapter().getCount());
		// with an AdCode the PDF is neither sent nor opened elsewhere
		assertNull(shadowOf(activity).getOptionsMenu().findItem(7));
		assertNull(shadowOf(activity).getOptionsMenu().findItem(8));
	}
}
