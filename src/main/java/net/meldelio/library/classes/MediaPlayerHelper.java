/*
 * Keeps a single MediaPlayer in a process-wide instance. Each playSound releases the previous
 * player first, and a failed start also releases the new one.
 */
package net.meldelio.library.classes;

import android.media.MediaPlayer;

import net.meldelio.library.classes.util.MyLog;

/**
 * Plays one sound file at a time; a new sound stops the one playing.
 */
public class MediaPlayerHelper {
	private static final String TAG = MediaPlayerHelper.class.getName();
	private static MediaPlayerHelper mInstance;
	private MediaPlayer mPlayer;

	public static synchronized MediaPlayerHelper getInstance() {
		if (mInstance == null)
			mInstance = new MediaPlayerHelper();
		return mInstance;
	}

	public void playSound(String path) {
		// Stopping first means that at most one player holds its resources at any time.
		stopSound();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			MyLog.e(TAG, "cannot play " + path + ": " + e.getMessage());
			// Releases the half-built player so that mPlayer is null again after a failure.
			stopSound();
		}
	}

	public void stopSound() {
		if (mPlayer != null) {
			// stop is called only on a player that is playing; release always runs.
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
