/*
 * Loads page thumbnails of one edition from its thumbs folder and caches each decoded bitmap
 * behind a soft reference, keyed by page number. init must be called before getThumb, because the
 * folder path is built there from the edition and its config.
 */
package net.meldelio.library.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;

public class ThumbHolder {
	private static final String TAG = ThumbHolder.class.getName();
	private HashMap<Integer, SoftReference<Bitmap>> mThumbs;
	private Edition mEdition;

	private String mPath;

	public ThumbHolder() {
		mThumbs = new HashMap<Integer, SoftReference<Bitmap>>();
	}

	public void init(Edition edition) {
		mEdition = edition;
		mPath = mEdition.getEditionPath() + File.separator + mEdition.getConfig().getThumbsPath();
	}

	public Bitmap getThumb(int page) {
		MyLog.d(TAG, "getThumb: " + page);
		Bitmap bmp = null;
		// Decodes again when the page was never loaded or when the garbage collector has cleared
		// the soft reference.
		if (mThumbs.get(page) == null || mThumbs.get(page).get() == null) {
			String url = mPath + File.separator + getThumbImageName(page);
			MyLog.d(TAG, "url: " + url);
			// decodeFile yields null for a missing or unreadable file. That null is cached inside
			// a reference whose get is null, so decoding is tried again on the next call.
			bmp = BitmapFactory.decodeFile(url);
			mThumbs.put(page, new SoftReference<Bitmap>(bmp));
		}else{
			bmp = mThumbs.get(page).get();
		}
		return bmp;
	}

	private String getThumbImageName(int position) {
		StringBuffer thumbName = new StringBuffer("thumb_");

		String pos = Integer.toString(position);
		// Pads the page number with leading zeros to four digits: page 7 gives thumb_0007.jpg,
		// while page 12345 gets no padding and gives thumb_12345.jpg.
		for (int i = 4; i > pos.length(); i--) {
			thumbName.append("0");
		}
		thumbName.append(pos);
		thumbName.append(".jpg");
		return thumbName.toString();
	}
}
