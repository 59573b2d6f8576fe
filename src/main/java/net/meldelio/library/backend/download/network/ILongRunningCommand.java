package net.meldelio.library.backend.download.network;

import java.io.IOException;

/**
 * A command that TimeoutRunnable runs under a time limit.
 */
public interface ILongRunningCommand {

	void run() throws IOException;

	/**
	 * Called when run() threw on the last try.
	 */
	void onIOException(IOException e);

	/**
	 * Called when run() did not end in time (or the waiting thread was interrupted).
	 */
	void onInterrupt();
}
