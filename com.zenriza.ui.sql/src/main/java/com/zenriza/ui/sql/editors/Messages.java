/*
 * Eclipse NLS binds each public static String field to the message with the same key in the
 * com.zenriza.ui.sql.editors.messages bundle when the class is first loaded. Adding a field
 * requires a matching key in that bundle.
 */
package com.zenriza.ui.sql.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenriza.ui.sql.editors.messages"; //$NON-NLS-1$
	
	public static String Controler_0;

	public static String ResultUI_0;
	public static String ResultUI_1;
	public static String ResultUI_11;
	public static String ResultUI_12;
	public static String ResultUI_2;
	public static String ResultUI_3;
	public static String ResultUI_7;
	public static String ResultUI_8;
	public static String ResultUI_9;
	public static String ResultUI_10;
	public static String ResultUI_13;
	public static String ResultUI_14;
	
	public static String SQLEditor_0;
	public static String SQLEditor_1;
	public static String SQLEditor_14;
	public static String SQLEditor_15;
	public static String SQLEditor_2;
	public static String SQLEditor_3;
	public static String SQLEditor_4;
	public static String SQLEditor_5;
	public static String SQLEditor_6;
	public static String SQLEditor_7;
	public static String SQLEditor_9;
	
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the holder is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
}
