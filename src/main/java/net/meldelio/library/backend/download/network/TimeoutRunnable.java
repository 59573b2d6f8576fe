package net.meldelio.library.backend.download.network;

import java.io.IOException;

import net.meldelio.library.classes.util.MyLog;

/**
 * Runs an ILongRunningCommand on its own thread under a time limit and retries it after an
 * IOException. The command's callbacks get the outcome: onInterrupt when the time is up,
 * onIOException when the last try failed. A command that is still running when the time is up is
 * interrupted and left to end by itself (a blocked network read does not end on interrupt).
 */
public class TimeoutRunnable implements Runnable {

	private static final String TAG = TimeoutRunnable.class.getName();
	private final long mTimeout;
	private final long mRetryDelay;
	private final int mMaxTries;
	private final ILongRunningCommand mCommand;

	/**
	 * @param timeout
	 *            ms that all tries together may take (the callers give 20 minutes)
	 * @param retryDelay
	 *            ms to wait after an IOException before the next try (the callers give 25 seconds)
	 * @param maxTries
	 *            how often the command is run at most (the callers give 5)
	 * @param command
	 *            the command to run
	 */
	public TimeoutRunnable(long timeout, long retryDelay, int maxTries, ILongRunningCommand command) {
		mTimeout = timeout;
		mRetryDelay = retryDelay;
		mMaxTries = maxTries;
		mCommand = command;
	}

	@Override
	public void run() {
		long deadline = System.currentTimeMillis() + mTimeout;
		for (int tries = 1;; tries++) {
			final IOException[] error = new IOException[1];
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mCommand.run();
					} catch (IOException e) {
						error[0] = e;
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
			try {
				long left = deadline - System.currentTimeMillis();
				if (left > 0) {
					thread.join(left);
				}
				if (thread.isAlive()) {
					MyLog.d(TAG, "timeout");
					thread.interrupt();
					mCommand.onInterrupt();
					return;
				}
				// join makes the thread's write of error visible here.
				if (error[0] == null) {
					return;
				}
				MyLog.d(TAG, "try " + tries + " failed: " + error[0]);
				if (tries >= mMaxTries || System.currentTimeMillis() + mRetryDelay >= deadline) {
					mCommand.onIOException(error[0]);
					return;
				}
				Thread.sleep(mRetryDelay);
			} catch (InterruptedException e) {
				thread.interrupt();
				mCommand.onInterrupt();
				return;
			}
		}
	}
}
