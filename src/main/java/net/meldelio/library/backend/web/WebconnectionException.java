package net.meldelio.library.backend.web;

/**
 * A call to the store server or the reading of an edition's xml file failed.
 */
public class WebconnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebconnectionException(String message) {
		super(message);
	}
}
