/*
 * Writes a result model as delimited text in the character set from the options. It builds the
 * whole output in a StringBuilder first: an optional header row of column captions, then one line
 * per row. Values are the columns' display strings, joined by the column separator and ended by
 * the platform line separator. The PrintStream is closed by try-with-resources.
 */
package com.zenriza.ui.sql.editors.export;

import com.zenriza.ui.sql.IResultModel;
import com.zenriza.ui.sql.internal.IConstant;

import java.io.File;
import java.io.PrintStream;

public class ExporterCSV implements IExporter {

    @Override
    public String[] getFileFilter() {
        return IConstant.CSV_EXPORT_DIALOG_FILE_EXTENSIONS;
    }

    /**
     * @param model
     * @param options
     * @param file
     * @throws Exception
     * @see com.zenriza.ui.sql.editors.export.IExporter#export(IResultModel, ExportOptions, File)
     */
    @Override
    public void export(IResultModel model, ExportOptions options, File file) throws Exception {
        // The character set is passed by name, so a name the JVM does not support makes this
        // constructor throw before anything is written.
        try (PrintStream writer = new PrintStream(file, options.getCharacterSet())) {
            String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$ 
            String columnSeparator = options.getColumnSeparator();
            boolean includeColumnNames = options.isIncludeColumnNames();
            boolean quote = options.isQuote();
            String nullValue = options.getNullValue();

            StringBuilder sb = new StringBuilder();
            if (includeColumnNames) {
                for (int i = 0; i < model.getColumnNumber(); i++) {
                    IResultModel.Column col = model.getColumn(i);
                    String val = col.getCaption();
                    sb.append(val);
                    // Separators go only between columns, so three columns give a, sep, b, sep, c
                    // with no trailing separator.
                    if (i < model.getColumnNumber() - 1) {
                        sb.append(columnSeparator);
                    }
                }
                sb.append(lineSeparator);
            }

            for (IResultModel.Row r : model.getRows()) {
                for (int columnIndex = 0; columnIndex < model.getColumnNumber(); columnIndex++) {
                    Object modelValue = r.getColumnValue(columnIndex);
                    String val = model.getColumn(columnIndex)
                            .getDisplayValue(modelValue);
                    // A display value equal to the literal text <null> is replaced by the
                    // configured null text.
                    val = "<null>".equals(val) ? nullValue : val; //$NON-NLS-1$
                    if (quote) {
                        sb.append(quote(val));
                    } else {
                        sb.append(val);
                    }
                    if (columnIndex < model.getColumnNumber() - 1) {
                        sb.append(columnSeparator);
                    }
                }
                sb.append(lineSeparator);
            }

            writer.print(sb.toString());
        }
    }

    /**
     * Wraps the value in double quotes and doubles each quote inside it, so ab"c becomes "ab""c".
     */
    private String quote(String input) {
        return "\"" + input.replaceAll("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ $NON-NLS-3$
    }
}
