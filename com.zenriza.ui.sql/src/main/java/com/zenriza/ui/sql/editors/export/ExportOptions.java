/*
 * Holds the CSV export settings as mutable fields. The single static instance starts with a
 * default null text and character set; the separator starts null and both flags false. The dialog
 * reads and writes these values, and the exporter reads them.
 */
package com.zenriza.ui.sql.editors.export;

import com.zenriza.ui.sql.internal.IConstant;

/**
 * Define table export options.
 */
public class ExportOptions {

    public static final ExportOptions instance;

    private String characterSet;
    private String columnSeparator;
    private boolean includeColumnNames;
    private boolean quote;
    private String nullValue;

    /**
     * Init default options.
     *
     */
    static {
        // Defaults are set once when the class loads, and they are kept only until a dialog's
        // okPressed overwrites them.
        instance = new ExportOptions();
        // default null value message
        instance.nullValue = IConstant.CSV_EXPORT_DIALOG_NULL_VALUE;
        // default character set
        instance.characterSet = IConstant.CSV_EXPORT_DIALOG_DEFAULT_ENCODING;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public String getColumnSeparator() {
        return columnSeparator;
    }

    public void setColumnSeparator(String columnSeparator) {
        this.columnSeparator = columnSeparator;
    }

    public boolean isIncludeColumnNames() {
        return includeColumnNames;
    }

    public void setIncludeColumnNames(boolean includeColumnNames) {
        this.includeColumnNames = includeColumnNames;
    }

    public boolean isQuote() {
        return quote;
    }

    public void setQuote(boolean quote) {
        this.quote = quote;
    }

    public String getNullValue() {
        return nullValue;
    }

    public void setNullValue(String nullValue) {
        this.nullValue = nullValue;
    }

}
