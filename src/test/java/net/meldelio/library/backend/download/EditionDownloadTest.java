/*
 * Tests the edition download path end to end against the stub server. The store and single-store
 * screens start a download, and the test builds and runs the download service the app asked for.
 * It then polls the main looper until the UI or the file system shows the outcome. Each test
 * starts from reset settings and an empty local folder, with billing switched off and async tasks
 * run inline. Further tests cover the timeout wrapper for long commands and the refusal of a zip
 * entry that would leave the edition folder.
 */
package net.meldelio.library.backend.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.backend.download.network.ILongRunningCommand;
import net.meldelio.library.backend.download.network.TimeoutRunnable;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.singlestore.SingleStoreActivity;
import net.meldelio.library.gui.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditionDownloadTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.server();
		TestSupport.setSetting("UsesInAppBilling", "no");
		// AsyncTask bodies run on the calling thread, so the store's loading tasks finish within
		// setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void storeDownloadsEditionIntoItsFolder() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// The row is kept so that its progress bar and button can be checked after the download.
		View row = clickDownload(store, "102");
		ProgressBar progress = row.findViewById(R.id.progress);
		Button action = row.findViewById(R.id.btAction);
		// The button switches to the view label once the download is done, and await polls for
		// that or fails after 20 seconds.
		await(() -> store.getString(R.string.view_item).equals(action.getText().toString()));
		assertEquals(progress.getMax(), progress.getProgress());
		// Edition 102 is stored under category 2, so its files are expected in LOCAL_PATH/2/102.
		File folder = new File(Constants.LOCAL_PATH, "2/102");
		assertTrue(new File(folder, "metadata.xml").exists());
		// Every sample file must be present, and for each zip every entry must have been unpacked
		// into the folder.
		for (File f : new File(TestSupport.DATA_DIR, "editions/102").listFiles()) {
			if (f.getName().endsWith(".zip")) {
				try (ZipFile zip = new ZipFile(f)) {
					zip.stream().forEach(e -> assertTrue(e.getName(), new File(folder, e.getName()).exists()));
				}
			} else {
				assertTrue(f.getName(), new File(folder, f.getName()).exists());
			}
		}
		// The finished edition also comes first in the application's archive list.
		assertEquals("102", ((MyApplication) store.getApplication()).getArchiveEditions().get(0).getID());
	}

	@Test
	public void missingFileEndsInErrorAndDownloadButton() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// A file that the stub data lacks is put first in edition 101's file list, so the download
		// meets it before any real file.
		net.meldelio.library.entities.File missing = new net.meldelio.library.entities.File();
		missing.setUrl("editions/101/missing.pdf");
		missing.setLocalName("missing.pdf");
		missing.setLocalPath("");
		missing.setType("binary");
		((Edition) findRow(store, "101").getTag()).getFile().add(0, missing);
		Button action = clickDownload(store, "101").findViewById(R.id.btAction);
		// String.valueOf turns an absent toast into "null", so the check keeps polling instead of
		// throwing.
		await(() -> store.getString(R.string.error_download).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, action.getVisibility());
		assertEquals(store.getString(R.string.download_item), action.getText().toString());
		// No config.xml of edition 101 may exist afterwards.
		assertFalse(new File(Constants.LOCAL_PATH, "1/101/config.xml").exists());
	}

	@Test
	public void paidEditionIsHeldBackWithoutPurchase() throws Exception {
		StubServer fresh = new StubServer(0, TestSupport.DATA_DIR).start(); // no purchase stored
		// Only StoreUrl is moved to the new server; the other URLs still reach the shared one.
		TestSupport.setSetting("StoreUrl", "http://127.0.0.1:" + fresh.port() + "/");
		// With the simple dialog, its positive button starts the download rather than the extended
		// dialog's btAction.
		TestSupport.setSetting("UsesSimpleDownloadDialog", "yes");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		Button action = findRow(store, "103").findViewById(R.id.btAction);
		action.performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		startService();
		await(() -> store.getString(R.string.error_download).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		fresh.stop();
		assertEquals(store.getString(R.string.download_item), action.getText().toString());
		// Nothing of edition 103 may remain under category 1.
		assertFalse(new File(Constants.LOCAL_PATH, "1/103").exists());
	}

	@Test
	public void singleStoreDownloadsItsEdition() throws Exception {
		SingleStoreActivity single = Robolectric.buildActivity(SingleStoreActivity.class).setup().get();
		idle();
		// The click handler is called directly without a view, and idling then lets the download
		// dialog appear.
		single.onEditionClicked(null);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		startService();
		ProgressBar progress = single.findViewById(R.id.progress);
		// The wait ends once the bar has counted up and has been hidden again.
		await(() -> progress.getProgress() > 0 && progress.getVisibility() == View.INVISIBLE);
		assertEquals(10, progress.getProgress());
		assertTrue(new File(Constants.LOCAL_PATH, "1/101/config.xml").exists());
	}

	@Test
	public void timeoutInterruptsAndIOExceptionIsHandedOn() throws Exception {
		AtomicReference<String> outcome = new AtomicReference<String>();
		// The sleeping command outlasts the first argument, 50, so it is interrupted. Its
		// InterruptedException is swallowed in command, and onInterrupt records "interrupt".
		new TimeoutRunnable(50, 0, 1, command(() -> Thread.sleep(5000), outcome)).run();
		assertEquals("interrupt", outcome.get());
		// Here the body throws at once, and the IOException reaches onIOException, which records
		// its message "x".
		new TimeoutRunnable(5000, 0, 2, command(() -> { throw new IOException("x"); }, outcome)).run();
		assertEquals("x", outcome.get());
	}

	@Test
	public void zipEntryLeavingTheFolderIsRefused() throws Exception {
		// Builds a source folder holding a preview file and a zip whose single entry climbs one
		// level above the folder it is unpacked into.
		File dir = new File(Constants.LOCAL_PATH, "src");
		dir.mkdirs();
		new File(dir, "p.png").createNewFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "evil.zip")))) {
			zip.putNextEntry(new ZipEntry("../evil.txt"));
			zip.write(1);
		}
		// StoreUrl becomes the file URI of this folder, so evil.zip is fetched from disk instead
		// of from the stub server.
		TestSupport.setSetting("StoreUrl", dir.toURI().toString());
		net.meldelio.library.entities.File f = new net.meldelio.library.entities.File();
		f.setUrl("evil.zip");
		f.setLocalName("evil.zip");
		f.setType("zip");
		Edition edition = new Edition();
		edition.setID("9");
		edition.setCategoryID("c");
		edition.setCategoryName("C");
		edition.setPreview("p.png");
		edition.setFile(new ArrayList<net.meldelio.library.entities.File>(java.util.List.of(f)));
		AtomicReference<String> outcome = new AtomicReference<String>();
		// The callback records "error" plus the id, or "finished"; the other callbacks do nothing.
		EditionDownloader.startDownloadEdition(new IDownloadCallback() {
			public void onError(String id, int code) { outcome.set("error " + id); }
			public void onDownloadPartComplete(String id, int page) {}
			public void onDownloadFinished(String id) { outcome.set("finished"); }
			public void onBindCallbackFinished() {}
		}, RuntimeEnvironment.getApplication(), edition);
		startService();
		await(() -> outcome.get() != null);
		assertEquals("error 9", outcome.get());
		// The entry would resolve to c/evil.txt, one level above the edition folder c/9, and that
		// file must not exist.
		assertFalse(new File(Constants.LOCAL_PATH, "c/evil.txt").exists());
	}

	private interface Body {
		void run() throws IOException, InterruptedException;
	}

	/**
	 * Wraps a body as a long-running command. An InterruptedException inside the body is
	 * swallowed, while an IOException leaves run and reaches the runner, which reports it through
	 * onIOException.
	 */
	private static ILongRunningCommand command(Body body, AtomicReference<String> outcome) {
		return new ILongRunningCommand() {
			public void run() throws IOException {
				try {
					body.run();
				} catch (InterruptedException e) {
				}
			}
			public void onIOException(IOException e) { outcome.set(e.getMessage()); }
			public void onInterrupt() { outcome.set("interrupt"); }
		};
	}

	/**
	 * Walks each child of llContent that has a rowGallery and matches items by the Edition in
	 * their tag. The cast to View relies on the gallery adapter's getItem returning the row view.
	 */
	private static View findRow(Activity store, String id) {
		ViewGroup content = store.findViewById(R.id.llContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			Gallery gallery = content.getChildAt(i).findViewById(R.id.rowGallery);
			for (int j = 0; gallery != null && j < gallery.getAdapter().getCount(); j++) {
				View item = (View) gallery.getAdapter().getItem(j);
				if (id.equals(((Edition) item.getTag()).getID())) {
					return item;
				}
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** Clicks the row's download button, then the dialog's, and runs the started service. */
	private static View clickDownload(Activity store, String id) {
		View row = findRow(store, id);
		row.findViewById(R.id.btAction).performClick();
		idle();
		// The dialog's action button shares the row button's id but is looked up inside the
		// dialog's own view.
		ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
		startService();
		return row;
	}

	private static void startService() {
		idle();
		// Started services are taken in order until one for EditionDownloadService turns up. If
		// none is left, getNextStartedService returns null and the loop throws.
		Intent intent;
		do { // other areas (push) start services too
			intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent.getComponent() == null || !intent.getComponent().getClassName().endsWith("EditionDownloadService"));
		// Robolectric does not run a started service itself, so the service is built from the
		// captured intent and a start command is delivered with start id 1.
		Robolectric.buildService(EditionDownloadService.class, intent).create().startCommand(0, 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 20 seconds and idles the main looper each round, so UI
		// updates posted from download threads are applied before each check.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
