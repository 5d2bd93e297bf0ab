package com.raltafen.acrs.tools.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Unchecked exception whose message is the text under a key of the module's resource bundle.
 */
public class ACRSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the exception.
	 * 
	 * @param key
	 *            key of the message in the resource bundle
	 * @param params
	 *            values of the message's parameters; a Throwable among them becomes the cause
	 */
	public ACRSRuntimeException(String key, Object[] params) {
		// The bundle is looked up on every construction, and an unknown key throws
		// MissingResourceException instead of building this exception.
		super(MessageFormat.format(ResourceBundle.getBundle("com.raltafen.acrs.tools.i18n.messages").getString(key),
				params), cause(params));
	}

	private static Throwable cause(Object[] params) {
		// The first Throwable in params becomes the cause; with none, the cause stays null.
		for (Object param : params) {
			if (param instanceof Throwable) {
				return (Throwable) param;
			}
		}
		return null;
	}

}
