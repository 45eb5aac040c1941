/*
 * Fills each public static String field from the key of the same name in the messages properties
 * bundle when the class is first loaded.
 */
package com.zenriza.ui.sql.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenriza.ui.sql.internal.messages"; //$NON-NLS-1$

	public static String ConnectionManager_1;
	public static String ConnectionManager_4;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
