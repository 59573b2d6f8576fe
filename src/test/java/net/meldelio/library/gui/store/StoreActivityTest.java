/*
 * Checks StoreActivity's screen against the server's sample store: category headers and edition
 * rows, reloading, switching stores, the code, info and mail menu entries, error handling, the
 * simple grid and the dialogs opened from an edition's button. start() opens the activity with an
 * optional store list and keeps its controller, so tearDown can destroy every activity a test
 * opened. shown() and item() turn the content into one comparable string, and count() counts
 * server requests by prefix over the server's whole history.
 */
package net.meldelio.library.gui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.classes.util.UtilUDID;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.StoreSwitchResult;
import net.meldelio.library.gui.archive.ArchiveActivity;
import net.meldelio.library.gui.detail.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	private StubServer mServer;
	private List<ActivityController<StoreActivity>> mControllers = new ArrayList<ActivityController<StoreActivity>>();

	@Before
	public void setUp() {
		TestSupport.reset();
		mServer = TestSupport.server();
		// Billing and push are turned off, so these tests need no bound Market service and send no
		// push calls.
		TestSupport.setSetting("UsesInAppBilling", "no");
		TestSupport.setSetting("UsesPushNotifications", "no");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		for (ActivityController<StoreActivity> c : mControllers) {
			// Destroys every activity a test opened, including the second one in the store switch
			// test.
			c.pause().stop().destroy();
		}
	}

	private StoreActivity start(ArrayList<StoreSwitchResult> stores) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
		// A null list leaves the activity without a store list, and it then loads /editions.xml,
		// the first store's editions.
		intent.putParcelableArrayListExtra("stores", stores);
		ActivityController<StoreActivity> c = Robolectric.buildActivity(StoreActivity.class, intent);
		mControllers.add(c);
		StoreActivity activity = c.setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Advances the main looper's clock by 200 ms, so delayed posts also run, unlike a plain
		// idle().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** "header title:date:button" per row of the store. */
	private static String shown(StoreActivity activity) {
		StringBuilder sb = new StringBuilder();
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.llContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// TextViews in llContent are category headers; every other child is a row holding a
			// rowGallery of edition views.
			if (child instanceof TextView) {
				sb.append("[").append(((TextView) child).getText()).append("] ");
			} else {
				Gallery gallery = (Gallery) child.findViewById(R.id.rowGallery);
				for (int j = 0; j < gallery.getAdapter().getCount(); j++) {
					sb.append(item((View) gallery.getAdapter().getItem(j))).append(" ");
				}
			}
		}
		// For example "[Magazin] Real Driving 1/2024:15.01.2024:Download ...", with a trailing
		// space trimmed.
		return sb.toString().trim();
	}

	private static String item(View v) {
		return ((TextView) v.findViewById(R.id.tvTitle)).getText() + ":" + ((TextView) v.findViewById(R.id.tvDate)).getText() + ":"
				+ ((Button) v.findViewById(R.id.btAction)).getText();
	}

	private int count(String prefix) {
		int n = 0;
		// Counts over all requests the server has seen, so tests compare counts before and after
		// an action rather than absolute numbers.
		for (String r : mServer.requests()) {
			n += r.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void showsCategoriesAndEditions() {
		StoreActivity activity = start(null);
		// The download label is replaced with "Download", so the expected string does not depend
		// on the device language.
		assertEquals("[Magazin] Real Driving 1/2024:15.01.2024:Download Real Driving 2/2024:15.03.2024:Download "
				+ "[Spezial] Real Driving Spezial:01.02.2024:Download", shown(activity).replace(activity.getString(R.string.download_item), "Download"));
	}

	@Test
	public void reloadLoadsAgain() {
		StoreActivity activity = start(null);
		String before = shown(activity);
		int loads = count("GET /editions.xml");
		shadowOf(activity).clickMenuItem(15);
		idle();
		// Menu item 15 must fetch the editions once more and show the same rows again.
		assertEquals(loads + 1, count("GET /editions.xml"));
		assertEquals(before, shown(activity));
	}

	@Test
	public void storeSwitchShowsOtherStoreAndHolds() throws Exception {
		// Fetches the real de and at store list from the server, which enables the store switch
		// menu item.
		ArrayList<StoreSwitchResult> stores = ServerCalls.getStores(RuntimeEnvironment.getApplication());
		StoreActivity activity = start(stores);
		assertTrue(shown(activity).startsWith("[Magazin] Real Driving 1/2024"));
		shadowOf(activity).clickMenuItem(16);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog lists both stores; item 1 is "at".
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertTrue(shown(activity).startsWith("[Magazin] Real Driving AT 1/2024:20.01.2024"));

		int atLoads = count("GET /at/editions.xml");
		StoreActivity restarted = start(stores);
		// A new activity must load the at store directly, since the choice is kept in the
		// "prefs_selected_store" preference.
		assertEquals(atLoads + 1, count("GET /at/editions.xml"));
		assertTrue(shown(restarted).startsWith("[Magazin] Real Driving AT 1/2024"));
		assertEquals("at", PreferenceManager.getDefaultSharedPreferences(activity).getString("prefs_selected_store", null));
	}

	@Test
	public void codeDialogSavesCodeOnServer() {
		StoreActivity activity = start(null);
		shadowOf(activity).clickMenuItem(13);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText code = (EditText) shadowOf(dialog).getView();
		code.setText("RD-4711");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// old= is empty because no code was stored before; the new code must then become the
		// device id.
		assertEquals(1, count("GET /code?old=&new=RD-4711"));
		assertEquals("RD-4711", UtilUDID.getUDID(activity));
	}

	@Test
	public void infoDialogShowsHtml() {
		StoreActivity activity = start(null);
		shadowOf(activity).clickMenuItem(11);
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webInfo);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Real Driving</h1>"));
	}

	@Test
	public void stoppedServerShowsError() {
		// Port 0 lets the system pick a free port; after stop() nothing listens there, so every
		// store request fails.
		StubServer stopped = new StubServer(0, TestSupport.DATA_DIR).start();
		stopped.stop();
		TestSupport.setSetting("StoreUrl", "http://127.0.0.1:" + stopped.port() + "/");
		StoreActivity activity = start(null);
		assertEquals(activity.getString(R.string.error_refresh_store), ShadowToast.getTextOfLatestToast());
		// On failure only the error toast shows, and no header or row is added.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llContent)).getChildCount());
	}

	@Test
	public void simpleStoreShowsGridOfFirstCategory() {
		TestSupport.setSetting("SimpleStore", "yes");
		StoreActivity activity = start(null);
		GridView grid = (GridView) activity.findViewById(R.id.simpleGrid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.extendedScroller).getVisibility());
		// Only the first category (Magazin) is shown, with its two editions.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(item((View) grid.getAdapter().getItem(1)).startsWith("Real Driving 2/2024:15.03.2024"));
	}

	@Test
	public void viewForInstalledDownloadAndBuyOtherwise() {
		TestSupport.installEdition("101", "1", "Magazin");
		StoreActivity activity = start(null);
		// Child 0 is the Magazin header, so child 1 is its row.
		Gallery row = (Gallery) ((LinearLayout) activity.findViewById(R.id.llContent)).getChildAt(1);
		Button installed = (Button) ((View) row.getAdapter().getItem(0)).findViewById(R.id.btAction);
		Button paid = (Button) ((View) row.getAdapter().getItem(1)).findViewById(R.id.btAction);
		assertEquals(activity.getString(R.string.view_item), installed.getText());
		assertEquals(activity.getString(R.string.download_item), paid.getText());
		paid.performClick();
		idle();
		Button dialogButton = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btAction);
		// The row's second edition shows the download label in the row, while its dialog offers
		// the buy button.
		assertEquals(activity.getString(R.string.buy), dialogButton.getText());
	}

	@Test
	public void menuOpensArchiveAndMailsDeviceIdAndViewOpensReader() {
		TestSupport.installEdition("101", "1", "Magazin");
		UtilUDID.setUDID(RuntimeEnvironment.getApplication(), "RD-1");
		StoreActivity activity = start(null);
		shadowOf(activity).clickMenuItem(10);
		assertEquals(ArchiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(12);
		// The mail goes through a chooser, so the actual mail intent sits in its EXTRA_INTENT,
		// with text ending in the device id.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("RD-1"));
		Gallery row = (Gallery) ((LinearLayout) activity.findViewById(R.id.llContent)).getChildAt(1);
		((View) row.getAdapter().getItem(0)).findViewById(R.id.btAction).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The reader gets the Edition under "extra_edition_object".
		assertEquals("101", ((Edition) detail.getParcelableExtra("extra_edition_object")).getID());
	}

	@Test
	public void simpleDownloadDialogWhenSet() {
		TestSupport.setSetting("UsesSimpleDownloadDialog", "yes");
		StoreActivity activity = start(null);
		// Child 3 is the Spezial row, after the Magazin header, the Magazin row and the Spezial
		// header.
		Gallery row = (Gallery) ((LinearLayout) activity.findViewById(R.id.llContent)).getChildAt(3);
		((View) row.getAdapter().getItem(0)).findViewById(R.id.btAction).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With UsesSimpleDownloadDialog on, an AlertDialog with the download label on its positive
		// button is shown instead.
		assertEquals(activity.getString(R.string.download_item), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
