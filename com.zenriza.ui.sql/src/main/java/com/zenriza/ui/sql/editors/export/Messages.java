/*
 * Loads the export dialog's user-visible strings from a resource bundle into static fields when
 * the class loads. A field whose name has no matching key in the bundle gets no text from it.
 */
package com.zenriza.ui.sql.editors.export;

import org.eclipse.osgi.util.NLS;

/**
 * Message utility.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle whose keys must match the field names below.
     */
    private static final String BUNDLE_NAME = "com.zenriza.ui.sql.editors.export.messages"; //$NON-NLS-1$

    public static String ExportDialog_Title;
    public static String ExportDialog_Choose;
    public static String ExportDialog_DestinationRequired;
    public static String ExportDialog_Format;
    public static String ExportDialog_CharacterSet;
    public static String ExportDialog_Delimiter;
    public static String ExportDialog_NullValue;
    public static String ExportDialog_Options;
    public static String ExportDialog_IncludeHeaders;
    public static String ExportDialog_QuoteTextValues;
    public static String ExportDialog_Destination;
    public static String ExportDialog_Error;
    

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
