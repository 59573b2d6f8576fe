package net.meldelio.library.gui.store.interfaces;

/**
 * 
 * This interface provides a callback method to notify the client whether billing is supported
 *
 */
public interface IBillingSupportedInterface {
	/**
	 * Sets the supported value.
	 * @param supported is supported
	 */
	public void setBillingSupported(boolean supported);
}
