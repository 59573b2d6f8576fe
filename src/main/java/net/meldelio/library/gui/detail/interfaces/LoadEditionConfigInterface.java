/*
 * Reports an edition config load: started, then either the parsed config or an error.
 */
package net.meldelio.library.gui.detail.interfaces;

import net.meldelio.library.entities.EditionConfig;

public interface LoadEditionConfigInterface {
	public void onEditionConfigLoadingStarted();

	public void onEditionConfigLoadingError();

	public void onEditionConfigLoaded(EditionConfig config);
}
