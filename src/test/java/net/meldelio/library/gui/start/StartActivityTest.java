/*
 * Checks where StartActivity forwards to: StoreActivity with the store list fetched from the
 * server, StoreActivity without that list when the server cannot be reached, or
 * SingleStoreActivity when that setting is on. start() builds StartActivity, runs the main looper,
 * requires that it finishes itself and returns the intent it started. The first test also opens
 * StoreActivity with that intent to check the light and dark themes.
 */
package net.meldelio.library.gui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.entities.StoreSwitchResult;
import net.meldelio.library.gui.singlestore.SingleStoreActivity;
import net.meldelio.library.gui.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		// Starts or fetches the shared server whose stores.xml gives the de and at stores.
		TestSupport.server();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingService.ACTION_BIND),
				MarketBillingService.COMPONENT, new MarketBillingService(app));
	}

	private Intent start() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// StartActivity only forwards and closes, so it must be finishing once its posted work has
		// run.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensStoreWithStoreListInTheChosenTheme() {
		Intent next = start();
		assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<StoreSwitchResult> stores = next.getParcelableArrayListExtra("stores");
		// The stores keep the order of stores.xml, "de" first.
		assertEquals("de", stores.get(0).getName());
		assertEquals("at", stores.get(1).getName());
		StoreActivity light = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
		assertEquals(R.style.Theme_LIGHT, light.getThemeResId());
		assertEquals(R.drawable.store_background, shadowOf(light.findViewById(R.id.llMain).getBackground()).getCreatedFromResId());

		// The setting is read when the activity is created, so a second StoreActivity built from
		// the same intent comes up dark.
		TestSupport.setSetting("UsesDarkStoreView", "yes");
		StoreActivity dark = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
		assertEquals(R.style.Theme_DARK, dark.getThemeResId());
		assertEquals(R.drawable.store_background_dark, shadowOf(dark.findViewById(R.id.llMain).getBackground()).getCreatedFromResId());
	}

	@Test
	public void opensStoreWithoutListWhenServerIsDown() {
		// Nothing answers on port 1, so fetching the store list fails and the intent carries no
		// "stores" extra at all.
		TestSupport.setSetting("StoreSwitchUrl", "http://127.0.0.1:1/stores.xml");
		Intent next = start();
		assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getParcelableArrayListExtra("stores"));
	}

	@Test
	public void opensSingleStoreWhenSet() {
		TestSupport.setSetting("SingleStoreView", "yes");
		assertEquals(SingleStoreActivity.class.getName(), start().getComponent().getClassName());
	}
}
