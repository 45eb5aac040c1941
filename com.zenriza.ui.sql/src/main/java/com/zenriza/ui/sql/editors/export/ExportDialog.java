/*
 * Shows a modal dialog that collects the CSV format options and the destination file for an
 * export. The controls start from the values in the ExportOptions passed in. On OK the chosen
 * values are written back into that same object, and the filename is kept for getFilename. The OK
 * button stays disabled, and an error message shows, while the filename field is blank. The Choose
 * button opens a save dialog filtered by the exporter's file extensions.
 */
package com.zenriza.ui.sql.editors.export;

import com.zenriza.ui.custom.out.patch.FileDialogPatch;
import com.zenriza.ui.sql.internal.IConstant;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Create export dialog for query result.
 */
public class ExportDialog extends TitleAreaDialog {

    private Combo charsetCombo;
    private Combo separatorCombo;
    private Text nullValue;
    private Button includeHeadersButton;
    private Button quoteTextButton;
    private Text fileNameText;
    private String file;
    private IExporter exporter;
    private ExportOptions options;

    /**
     * @param parentShell
     * @param exporter
     *            : defined used exporter
     * @param exportOptions
     *            : default options
     */
    public ExportDialog(Shell parentShell, IExporter exporter, ExportOptions exportOptions) {
        super(parentShell);
        this.exporter = exporter;
        this.options = exportOptions;
    }

    /**
     * @param parent
     * @return
     * @see TrayDialog#createContents(Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        String title = Messages.ExportDialog_Title;
        setTitle(title);
        getShell().setText(title);
        // no help button
        setDialogHelpAvailable(false);
        return contents;
    }

    /**
     * @param parent
     * @return
     * @see Dialog#createDialogArea(Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // main composite
        final Composite composite = new Composite(parent, SWT.NONE);
        // Stacks the format, options and destination groups vertically.
        composite.setLayout(new FillLayout(SWT.VERTICAL));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        final Group formatGroup = new Group(composite, SWT.NONE);
        formatGroup.setText(Messages.ExportDialog_Format);
        formatGroup.setLayout(new GridLayout(2, false));

        // Charset
        Label label = null;
        int i = 0;
        // Stays 0 when no charset name matches the stored option, so the first charset in the
        // sorted list is then preselected.
        int defaultCharsetIndex = 0;

        label = new Label(formatGroup, SWT.NONE);
        label.setText(Messages.ExportDialog_CharacterSet);
        charsetCombo = new Combo(formatGroup, SWT.READ_ONLY);
        // availableCharsets is sorted by canonical name, so the combo order and the running index
        // i stay in step.
        final SortedMap<String, Charset> charsetsMap = Charset.availableCharsets();
        Iterator<Charset> charsets = charsetsMap.values()
                .iterator();
        while (charsets.hasNext()) {
            Charset charset = charsets.next();
            charsetCombo.add(charset.displayName());
            // Names are compared ignoring case; when several match, the last one wins because the
            // loop does not stop.
            if (charset.displayName()
                    .equalsIgnoreCase(options.getCharacterSet())) {
                defaultCharsetIndex = i;
            }
            i++;
        }
        charsetCombo.select(defaultCharsetIndex); // UTF-8 by default.

        // Delimiter
        label = new Label(formatGroup, SWT.NONE);
        label.setText(Messages.ExportDialog_Delimiter);
        // Created without READ_ONLY, so the user can type a separator that is not in the list.
        separatorCombo = new Combo(formatGroup, SWT.NONE);
        // Items
        String[] separatorList = IConstant.CSV_EXPORT_DIALOG_SEPARATOR_LIST;
        i = 0;
        int defaultColumnSeparator = 0;
        for (; i < separatorList.length; i++) {
            separatorCombo.add(separatorList[i]);
            // Only the list item is lowercased, so a match needs the stored separator to equal
            // that lowercase form exactly; otherwise the first item is selected.
            if (separatorList[i].toLowerCase()
                    .equals(options.getColumnSeparator())) {
                defaultColumnSeparator = i;
            }
        }
        separatorCombo.select(defaultColumnSeparator);

        // Null value
        label = new Label(formatGroup, SWT.NONE);
        label.setText(Messages.ExportDialog_NullValue);
        nullValue = new Text(formatGroup, SWT.SINGLE | SWT.BORDER);
        nullValue.setText(options.getNullValue()); // <null> by default.
        // Fixes the null text field at 50 pixels wide.
        GridData gd = new GridData(50, SWT.DEFAULT);
        nullValue.setLayoutData(gd);

        // ---- Group of options ---
        Group optionsGroup = new Group(composite, SWT.NONE);
        optionsGroup.setText(Messages.ExportDialog_Options);
        GridLayout layout = new GridLayout(1, true);
        optionsGroup.setLayout(layout);

        // -- Include column names --
        includeHeadersButton = new Button(optionsGroup, SWT.CHECK);
        includeHeadersButton.setText(Messages.ExportDialog_IncludeHeaders);
        includeHeadersButton.setSelection(options.isIncludeColumnNames());

        // -- quote values --
        quoteTextButton = new Button(optionsGroup, SWT.CHECK);
        quoteTextButton.setText(Messages.ExportDialog_QuoteTextValues);
        quoteTextButton.setSelection(options.isQuote());

        // -- choose file names --
        Group fileGroup = new Group(composite, SWT.NONE);
        fileGroup.setText(Messages.ExportDialog_Destination);
        GridLayout layout2 = new GridLayout(2, false);
        fileGroup.setLayout(layout2);

        fileNameText = new Text(fileGroup, SWT.SINGLE | SWT.BORDER);
        GridData gd2 = new GridData(300, SWT.DEFAULT);
        fileNameText.setLayoutData(gd2);
        // Rechecks the filename on each key press and release, so the OK button and error message
        // follow typing.
        fileNameText.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
                updateButtons();
            }

            public void keyReleased(KeyEvent e) {
                updateButtons();
            }

        });

        Button chooseButton = new Button(fileGroup, SWT.NONE);
        chooseButton.setText(Messages.ExportDialog_Choose);
        chooseButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                chooseFilename();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // updateButtons runs here before the button bar exists; getButton then returns null, so
        // only the error message is set.
        composite.pack();
        updateButtons();
        return composite;
    }

    /**
     * @param parent
     * @return
     * @see Dialog#createButtonBar(Composite)
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        // Runs updateButtons again once the OK button exists, so it starts disabled when the
        // filename is empty.
        Control control = super.createButtonBar(parent);
        updateButtons();
        return control;
    }

    /**
     * Update dialog button and messages.
     *
     */
    private void updateButtons() {
        String filename = fileNameText.getText();
        // A blank or whitespace-only name counts as missing.
        if (filename == null || filename.trim()
                .length() == 0) {
            setErrorMessage(Messages.ExportDialog_DestinationRequired);
        } else {
            setErrorMessage(null);
        }
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(filename != null && filename.trim()
                    .length() != 0);
        }
    }

    /**
     * Display file chooser.
     *
     */
    private void chooseFilename() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        String[] fileFilter = exporter.getFileFilter();
        fileDialog.setFilterExtensions(fileFilter);
        String fileName = fileDialog.open();
        // The returned name passes through FileDialogPatch before use.
        fileName = FileDialogPatch.addFileExtensionIfRequired(fileName, fileDialog);
        // Only a non-blank result replaces the field, so a cancelled chooser leaves the current
        // text in place.
        if (fileName != null && fileName.trim()
                .length() != 0) {
            fileNameText.setText(fileName);
        }
        updateButtons();
    }

    /**
     * Initialize return options.
     *
     * @see Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // get character set
        options.setCharacterSet(charsetCombo != null ? charsetCombo.getText() : null);
        // separator
        options.setColumnSeparator(separatorCombo != null ? separatorCombo.getText() : null);
        // fix separator value
        if (options.getColumnSeparator() != null && options.getColumnSeparator()
                .startsWith("\\t")) { //$NON-NLS-1$
            // A separator typed or chosen as the two characters backslash and t, and anything
            // starting with them, is replaced by a real tab character.
            options.setColumnSeparator("\t"); //$NON-NLS-1$ 
        }
        // column names
        options.setIncludeColumnNames(includeHeadersButton != null && includeHeadersButton.getSelection());
        // quote
        options.setQuote(quoteTextButton != null && quoteTextButton.getSelection());
        // file
        file = fileNameText != null ? fileNameText.getText() : null;
        // null value
        options.setNullValue(nullValue != null ? nullValue.getText() : null);

        // Values are read from the widgets before super.okPressed closes the dialog, since its
        // controls are disposed afterwards.
        super.okPressed();
    }

    public String getFilename() {
        return file;
    }
}
