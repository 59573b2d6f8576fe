package net.meldelio.library.gui.detail;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import com.artifex.mupdf.ReaderView;
import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;
@RunWith(RobolectricTestRunner.class)
public class TmpScaleProbe {
	@Test public void probe() {
		TestSupport.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("extra_edition_object", TestSupport.installEdition("101","1","Magazin"));
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup main = a.findViewById(R.id.rlMain);
		for (int k = 0; k < main.getChildCount(); k++) if (main.getChildAt(k) instanceof ReaderView) {
			ReaderView r = (ReaderView) main.getChildAt(k);
			System.out.println("PROBE page view " + r.getDisplayedView().getWidth() + "x" + r.getDisplayedView().getHeight() + " notes " + com.artifex.mupdf.DataHolder.getInstance().getNotes());
		}
	}
}
