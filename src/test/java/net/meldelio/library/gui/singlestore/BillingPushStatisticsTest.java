/*
 * Drives the store's in-app buying and restoring, push id upload, statistics calls and the
 * single-store screen under Robolectric, against the shared StubServer and a MarketBillingService
 * instance bound for the Market bind action. setUp binds that instance, makes AsyncTasks run
 * inline and notes how many server requests already exist, so calls() sees only this test's
 * requests. Each test builds an activity, drives it and runs idle() before reading server
 * requests, started service intents or files. Services the app only starts are then run by hand
 * with Robolectric.buildService.
 */
package net.meldelio.library.gui.singlestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.android.vending.billing.MarketBillingService;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.backend.billing.service.KioskBillingService;
import net.meldelio.library.backend.billing.service.Security;
import net.meldelio.library.backend.billing.service.task.StoreItemTask;
import net.meldelio.library.backend.download.EditionDownloadService;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.statistics.StatisticsWrapper;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Buying and restoring against the Market stand-in, push id, statistics, single store. */
@RunWith(RobolectricTestRunner.class)
public class BillingPushStatisticsTest {
	private Application mApp;
	private StubServer mServer;
	private MarketBillingService mMarket;
	private int mSeen;

	@Before
	public void setUp() {
		TestSupport.reset();
		mServer = TestSupport.server();
		// The server is shared across tests and its request list only grows, so this offset is
		// what lets calls() skip earlier tests' requests.
		mSeen = mServer.requests().size();
		// AsyncTasks now run on the calling thread, so execute().get() in the tests returns at
		// once and the task's result is already applied.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mApp = RuntimeEnvironment.getApplication();
		mMarket = new MarketBillingService(mApp);
		// Any bindService for the bind action now reaches mMarket, whose requests() list the tests
		// read back.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingService.ACTION_BIND), MarketBillingService.COMPONENT, mMarket);
	}

	@Test
	public void buyReachesBuyPageAndEndsUnpaid() {
		StoreActivity store = store();
		// True only if the billing check over the bound service has finished during setup and
		// idle().
		assertTrue(store.mIsBillingSupported);
		store.mSelectedEdition = (Edition) row(store, "103").getTag();
		store.onBuySelected();
		Bundle request = last(mMarket.requests());
		assertEquals("REQUEST_PURCHASE", request.getString("BILLING_REQUEST"));
		assertEquals("edition_103", request.getString("ITEM_ID"));
		// The developer payload "1-103" is what StoreItemTask later gets back as its first
		// argument.
		assertEquals("1-103", request.getString("DEVELOPER_PAYLOAD"));

		ShadowActivity.IntentSenderRequest page = shadowOf(store).getLastIntentSenderRequest();
		// Fires the buy page's intent sender, whose answer is expected to start
		// KioskBillingService after the looper runs.
		page.send();
		idle();
		Intent answer = started(KioskBillingService.class);
		// The answer carries response code 1; running the service with it below must start no
		// download and create no edition folder.
		assertEquals(1, answer.getIntExtra("response_code", -1));
		Robolectric.buildService(KioskBillingService.class, answer).create().startCommand(0, 1);
		idle();
		assertNull(started(EditionDownloadService.class));
		assertFalse(new File(Constants.LOCAL_PATH + "/1/103").exists());
	}

	@Test
	public void purchaseWithBadSignatureIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		KeyPair key = generator.generateKeyPair();
		// Stores the public half of a fresh key under "PAI", and the data below is then signed
		// with a second, unrelated key pair.
		TestSupport.setSetting("PAI", Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
		String data = "{\"nonce\":" + Security.generateNonce() + ",\"orders\":[{\"notificationId\":\"n1\","
				+ "\"purchaseState\":0,\"productId\":\"edition_103\",\"orderId\":\"o1\",\"purchaseTime\":1,"
				+ "\"developerPayload\":\"1-103\"}]}";
		String badSignature = sign(generator.generateKeyPair(), data);

		mApp.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", data).putExtra("inapp_signature", badSignature));
		idle();
		// The broadcast only starts KioskBillingService; the service has to be created and given
		// the intent here to actually handle it.
		Robolectric.buildService(KioskBillingService.class, started(KioskBillingService.class)).create()
				.startCommand(0, 1);
		idle();
		// A refused purchase must reach the server with no call at all, and no item-bought
		// broadcast may go out.
		assertTrue(calls().isEmpty());
		for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
			assertNotEquals(Constants.RECEIVER_ITEM_BOUGHT, sent.getAction());
		}
		assertNull(Security.verifyPurchase(data, badSignature));
		// Signing the same data with the "PAI" key verifies, so the refusal above comes from the
		// signature and not from the data or nonce.
		assertEquals("1-103", Security.verifyPurchase(data, sign(key, data)).get(0).developerPayload);
	}

	@Test
	public void purchasedEditionIsStoredAndDownloaded() throws Exception {
		StoreActivity store = store();
		// State 0 makes the server store the purchase, after which it no longer answers 403 for
		// edition 103's files.
		new StoreItemTask(store, "1-103", 0, "edition_103", "o1", 1L).execute().get();
		idle();
		assertTrue(last(calls()).startsWith("GET /purchase?edition=103&order=o1&product=edition_103"));
		Intent download = started(EditionDownloadService.class);
		assertEquals("103", ((Edition) download.getParcelableExtra(EditionDownloadService.EXTRA_EDITION)).getID());
		Robolectric.buildService(EditionDownloadService.class, download).create().startCommand(0, 1);
		File config = new File(Constants.LOCAL_PATH, "1/103/config.xml");
		// The download finishes after startCommand returns, so the test polls for config.xml up to
		// 200 times 50 ms, that is 10 seconds.
		for (int i = 0; i < 200 && !config.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(config.exists());
	}

	@Test
	public void refundedEditionIsDeleted() throws Exception {
		Edition installed = TestSupport.installEdition("103", "1", "Magazin");
		StoreActivity store = store();
		// State 2 makes the server take the purchase back; the app must delete the installed
		// folder and start no download.
		new StoreItemTask(store, "1-103", 2, "edition_103", "o1", 1L).execute().get();
		idle();
		assertTrue(last(calls()).contains("state=2"));
		assertFalse(new File(installed.getEditionPath()).exists());
		assertNull(started(EditionDownloadService.class));
	}

	@Test
	public void purchaseAndRefundReachAnEditionWhoseRowIsNotShown() throws Exception {
		// The server's findEdition searches every store's editions file, so /purchase still finds
		// edition 201 though its row is not in this activity.
		StoreActivity store = store(); // store "de"; 201 is in store "at"
		new StoreItemTask(store, "1-201", 0, "edition_201", "o2", 1L).execute().get();
		idle();
		Intent download = started(EditionDownloadService.class);
		assertEquals("201", ((Edition) download.getParcelableExtra(EditionDownloadService.EXTRA_EDITION)).getID());

		Edition installed = TestSupport.installEdition("201", "1", "Magazin");
		new StoreItemTask(store, "1-201", 2, "edition_201", "o2", 1L).execute().get();
		idle();
		assertFalse(new File(installed.getEditionPath()).exists());
	}

	@Test
	public void restoreSendsItsRequest() {
		StoreActivity store = store();
		// Menu item 14 must send RESTORE_TRANSACTIONS with a nonce Security knows, so the Market's
		// later answer with that nonce can be matched.
		shadowOf(store).clickMenuItem(14);
		Bundle request = last(mMarket.requests());
		assertEquals("RESTORE_TRANSACTIONS", request.getString("BILLING_REQUEST"));
		assertTrue(Security.isNonceKnown(request.getLong("NONCE")));
	}

	@Test
	public void storedPushIdReachesServer() {
		GCMRegistrar.setRegistrationId(mApp, "push-42");
		store();
		// Other calls also happen while the store opens, so any request may carry the push id
		// rather than the last one.
		assertTrue(calls().stream().anyMatch(r -> r.startsWith("GET /push?pushid=push-42&")));
	}

	@Test
	public void statisticsEventsReachServer() throws Exception {
		StatisticsWrapper.initStatistics(mApp);
		TestSupport.installEdition("101", "1", "Magazin");
		ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
		idle();
		// Clicking the action button of installed edition 101 must send an event named by its
		// title.
		row(controller.get(), "101").findViewById(R.id.btAction).performClick();
		// Pausing and stopping the activity is what ends the session and sends end_session.
		controller.pause().stop();
		// Statistics calls reach the server after these calls return, so the test waits up to 50
		// times 100 ms for all three.
		for (int i = 0; i < 50 && statistics().size() < 3; i++) {
			Thread.sleep(100);
		}
		List<String> calls = statistics();
		assertEquals(3, calls.size());
		assertTrue(calls.get(0).contains("app_key=realdriving") && calls.get(0).contains("begin_session=1"));
		// The title is form-encoded in the query, so its spaces show as '+'.
		assertTrue(calls.get(1).contains("events=") && calls.get(1).contains("Real+Driving+1"));
		assertTrue(calls.get(2).contains("end_session=1"));
	}

	@Test
	public void singleStoreShowsCoverAdAndDownloadDialog() {
		TestSupport.setSetting("SingleStoreView", "yes");
		SingleStoreActivity single = Robolectric.buildActivity(SingleStoreActivity.class).setup().get();
		idle();
		assertNotNull(((android.widget.ImageView) single.findViewById(R.id.ivEdition)).getDrawable());
		assertEquals(View.VISIBLE, single.findViewById(R.id.adView).getVisibility());
		// Edition 101 is not installed yet, so a click on the cover opens the download dialog
		// rather than the reader.
		single.findViewById(R.id.ivEdition).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(started(EditionDownloadService.class));
		TestSupport.installEdition("101", "1", "Magazin");
		// The same cover click now opens DetailActivity, because the installed state is read when
		// the click happens.
		single.findViewById(R.id.ivEdition).performClick();
		assertEquals(DetailActivity.class.getName(),
				shadowOf(single).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void singleStoreDownloadDialogWorksAfterRotation() {
		TestSupport.setSetting("SingleStoreView", "yes");
		ActivityController<SingleStoreActivity> controller = Robolectric.buildActivity(SingleStoreActivity.class).setup();
		idle();
		controller.get().findViewById(R.id.ivEdition).performClick();
		idle();
		// recreate() destroys and rebuilds the activity; the latest dialog's positive button must
		// still start the download of edition 101.
		controller.recreate();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = started(EditionDownloadService.class);
		assertEquals("101", ((Edition) download.getParcelableExtra(EditionDownloadService.EXTRA_EDITION)).getID());
	}

	/**
	 * setup() runs the activity through create, start and resume; idle() then runs what it posted
	 * to the main looper.
	 */
	private StoreActivity store() {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		idle();
		return store;
	}

	private List<String> statistics() {
		return calls().stream().filter(r -> r.startsWith("GET /i?")).toList();
	}

	/** The last started service of that class, or null. */
	private Intent started(Class<?> cls) {
		// Implicit intents without a component are skipped, and later matches overwrite earlier
		// ones, so the most recently started one wins.
		Intent found = null;
		for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				found = intent;
			}
		}
		return found;
	}

	/** The stub server's requests of this test. */
	private List<String> calls() {
		List<String> all = mServer.requests();
		// requests() returns a copy, so this sublist stays fixed even while the server records
		// more requests.
		return all.subList(mSeen, all.size());
	}

	/** The store row of an edition. */
	private static View row(View view, String id) {
		// A Gallery is searched through its adapter, whose items are the row views tagged with
		// their Edition; its child views are not searched.
		if (view instanceof Gallery) {
			Gallery gallery = (Gallery) view;
			for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
				View item = (View) gallery.getAdapter().getItem(i);
				if (id.equals(((Edition) item.getTag()).getID())) {
					return item;
				}
			}
		} else if (view instanceof ViewGroup) {
			// Depth-first search; the first match in child order wins, and null means no row in
			// this subtree has that id.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View row(StoreActivity store, String id) {
		return row(store.getWindow().getDecorView(), id);
	}

	private static String sign(KeyPair key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list, so a test that expects a request
		// fails there when none was sent.
		return list.get(list.size() - 1);
	}

	private static void idle() {
		// Runs only the main looper tasks that are due now; delayed posts stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
