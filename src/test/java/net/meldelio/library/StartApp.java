/*
 * Drives a full launch under Robolectric. It runs the launcher and follows the intent it starts to
 * build the next screen. It then prints that screen's visible view tree and writes a PNG of it.
 * Async tasks run inline, and the main looper is idled between steps, so the launcher's store
 * fetch and the screen's setup finish before anything is read.
 */
package net.meldelio.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.android.vending.billing.MarketBillingService;

import net.meldelio.library.gui.start.StartActivity;

/**
 * Starts the app as a user would, against the stub server that README starts on port 8089:
 * the launcher, then the screen it opens. Prints that screen's views and saves a screenshot to
 * target/screenshot.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Running AsyncTask bodies on the calling thread makes the launcher's fetch finish
		// synchronously, so the started activity is already recorded once the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The host's side: the Market's billing service stand-in answers the app's bind.
		Application app = RuntimeEnvironment.getApplication();
		// Registers the billing service instance for intents with its bind action, so the app's
		// bind connects to it instead of finding nothing.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingService.ACTION_BIND),
				MarketBillingService.COMPONENT, new MarketBillingService(app));
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The launcher starts one activity, either the single-store screen or the store screen,
		// and its class is rebuilt from the intent's component name so it can be built with the
		// same intent.
		Intent next = shadowOf(start).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		// Advancing the main looper by 500 ms also runs work that was posted with delays up to
		// that long before the tree is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = screen.getWindow().getDecorView();
		print(decor, "");
		// Setup has laid out the decor view, so its width and height give the bitmap size, and
		// native graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screenshot.png");
		// The target folder is created if it is absent; PNG is lossless, so the quality value of
		// 100 has no effect.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		// Views that are invisible or gone are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView and its subclasses, such as Button, have their text appended in quotes.
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String id = "";
		try {
			// Only positive ids with a non-zero top byte are looked up, because resource ids carry
			// their package in that byte while generated view ids leave it zero.
			id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			// a view id that no resource names
		}
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
