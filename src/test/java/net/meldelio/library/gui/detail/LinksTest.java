/*
 * Opens the reader on edition 101 and follows its links. The link file is loaded into the shared
 * DataHolder singleton: action links grouped by page number, and click rectangles grouped by shown
 * view index. The tests tap inside those rectangles and check the web, gallery, video and sound
 * results, including broken or missing inputs. The private player of MediaPlayerHelper is read
 * through reflection to see whether sound is playing.
 */
package net.meldelio.library.gui.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.artifex.mupdf.DataHolder;
import com.artifex.mupdf.ReaderView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.TestSupport;
import net.meldelio.library.classes.MediaPlayerHelper;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.detail.gallery.GalleryPager;
import net.meldelio.library.gui.detail.links.BaseLinkAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	private Edition mEdition;
	private DetailActivity mActivity;
	private ReaderView mDocView;

	@Before
	public void setUp() {
		TestSupport.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mEdition = TestSupport.installEdition("101", "1", "Magazin");
	}

	private void openReader() {
		mActivity = TestSupport.openReader(mEdition);
		mDocView = TestSupport.reader(mActivity.getWindow().getDecorView());
	}

	/** taps the k-th link rectangle of the shown page */
	private void tapLink(int k) {
		// Click rectangles are grouped by the index of the shown view, and k picks one within that
		// page.
		Rect r = DataHolder.getInstance().getClickCoordRects().get(mDocView.getDisplayedViewIndex()).get(k);
		// Adding 1 to left and top lands just inside the rectangle's top-left corner.
		tap(r.left + 1, r.top + 1);
	}

	/** taps (x, y) of the shown page */
	private void tap(int px, int py) {
		View page = mDocView.getDisplayedView();
		// Page coordinates become reader coordinates by adding the page view's offset within the
		// reader.
		float x = page.getLeft() + px, y = page.getTop() + py;
		long t = SystemClock.uptimeMillis();
		mDocView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and UP 20 ms apart at one spot form a tap, not a drag.
		mDocView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// Idling lets posted click handling run before the caller looks for a started activity.
		shadowOf(getMainLooper()).idle();
	}

	private Intent tapAndGetStarted(int k) {
		tapLink(k);
		return shadowOf(mActivity).getNextStartedActivity();
	}

	@Test
	public void linksAreLoadedAndRegisteredForTheirPage() {
		openReader();
		// The tests tap view index 0 to reach the three links under key 1, in the order web,
		// gallery, video. They tap view index 1 to reach the sound link under key 2.
		ArrayList<BaseLinkAction> page1 = DataHolder.getInstance().getActionLinks().get(1);
		assertEquals(R.drawable.web, page1.get(0).getIcon());
		assertEquals(R.drawable.gallery, page1.get(1).getIcon());
		assertEquals(R.drawable.play, page1.get(2).getIcon());
		assertEquals(R.drawable.audio, DataHolder.getInstance().getActionLinks().get(2).get(0).getIcon());
		// The gallery link's rectangle starts at x 250 on its page.
		assertEquals(250f, page1.get(1).getRect().left, 0);
		assertEquals(3, DataHolder.getInstance().getClickCoordRects().get(0).size());
	}

	@Test
	public void webLinkOpensPageWhoseUrlCanBeCopied() {
		openReader();
		// A copy of the web icon's rectangle, used later for a tap near its lower-right corner.
		Rect icon = new Rect(DataHolder.getInstance().getClickCoordRects().get(0).get(0));
		Intent started = tapAndGetStarted(0);
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://www.example.com/", started.getStringExtra("extra_url"));
		// Subtracting 2 from right and bottom lands inside the lower-right corner; that tap must
		// also open the web page.
		tap(icon.right - 2, icon.bottom - 2); // another part of the same icon
		assertEquals(WebViewActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		// The web screen is built from the same intent the link started.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals("http://www.example.com/", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		shadowOf(getMainLooper()).idle();
		// Menu item 3 opens the share popup; its copy entry puts the URL on the clipboard.
		shadowOf(web).clickMenuItem(3); // share
		ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
		popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.copyURL));
		ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.example.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void galleryLinkShowsPicturesWithPageTitle() {
		openReader();
		Intent started = tapAndGetStarted(1);
		// The gallery folder is the edition path plus "/gallery".
		assertEquals(mEdition.getEditionPath() + "/gallery", started.getStringExtra("extra_path"));

		GalleryPager gallery = Robolectric.buildActivity(GalleryPager.class, started).setup().get();
		// The title counts from 1: "1/3" for the first of three pictures, then "2/3" after moving
		// to item 1.
		assertEquals("1/3", gallery.getActionBar().getTitle());
		assertNotNull(((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.ivImage)).getDrawable()).getBitmap());
		((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(getMainLooper()).idle();
		assertEquals("2/3", gallery.getActionBar().getTitle());
	}

	@Test
	public void missingGalleryFolderShowsFileNotFound() {
		// A folder that does not exist: the gallery must show the file-not-found toast and finish.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPager.class)
				.putExtra("extra_path", mEdition.getEditionPath() + "/nothing");
		GalleryPager gallery = Robolectric.buildActivity(GalleryPager.class, intent).setup().get();
		assertEquals(gallery.getString(R.string.file_not_found_message), ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void unreadableLinksStillOpenThePages() throws Exception {
		// A truncated links.xml. The pages still open, DataHolder's action links stay null, and
		// page 0 has no click rectangles.
		java.nio.file.Files.writeString(new java.io.File(mEdition.getEditionPath(), "links.xml").toPath(), "<links><link page=");
		openReader();
		assertNotNull(mDocView.getDisplayedView());
		assertNull(DataHolder.getInstance().getActionLinks());
		assertTrue(DataHolder.getInstance().getClickCoordRects().get(0).isEmpty());
	}

	@Test
	public void videoLinkPlaysOverPageAndCloses() {
		openReader();
		// Link 2 on page 0 is the video.
		tapLink(2);
		VideoView video = (VideoView) mActivity.findViewById(R.id.video);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.flVideo).getVisibility());
		assertEquals(mEdition.getEditionPath() + "/video.mp4", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());

		// Closing hides the video frame and stops playback.
		mActivity.findViewById(R.id.btCloseVideo).performClick();
		assertEquals(View.GONE, mActivity.findViewById(R.id.flVideo).getVisibility());
		assertFalse(video.isPlaying());
	}

	@Test
	public void soundLinkPlaysUntilPageChanges() throws Exception {
		String path = mEdition.getEditionPath() + "/sound.mp3";
		// ShadowMediaPlayer only plays data sources registered like this; 5000 is the duration in
		// ms and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		openReader();
		// The sound link is on view index 1.
		mDocView.setDisplayedViewIndex(1);
		shadowOf(getMainLooper()).idle();
		tapLink(0);
		MediaPlayer player = player();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());

		// Going back to page 0 clears the helper's player and releases the old one, leaving it in
		// state END.
		mDocView.setDisplayedViewIndex(0);
		assertNull(player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	private static MediaPlayer player() throws Exception {
		// mPlayer is private, so reflection is used to read the helper's current player.
		Field field = MediaPlayerHelper.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(MediaPlayerHelper.getInstance());
	}
}
