package com.zenriza.ui.sql.editors.export;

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
        instance = new ExportOptions();
        // default null value message
        instance.nullValue = "<null>"; //$NON-NLS-1$
        // default character set
        instance.characterSet = "utf-8"; //$NON-NLS-1$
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
