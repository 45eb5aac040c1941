/*
 * Exports a query result to a file when the action runs. run opens an ExportDialog filled from the
 * shared ExportOptions.instance and returns on cancel. On OK, ExportRunnable recreates the chosen
 * file and passes the result model, the options and the file to the IExporter. The model must be
 * set through setResultModel before run, because it is handed to the exporter as stored.
 */
package com.zenriza.ui.sql.editors.export;

import com.zenriza.ui.sql.IResultModel;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Export action.
 */
public class ExportAction extends Action {

    private IExporter exporter;
    private ExportOptions exportOptions;
    private IResultModel model;

    /**
     * Reads the filename from the dialog after it closed with OK, relying on okPressed having
     * copied it out of the text field.
     */
    private final class ExportRunnable implements Runnable {

        private final ExportDialog exportDialog;

        /**
         * @param exportDialog
         */
        private ExportRunnable(ExportDialog exportDialog) {
            this.exportDialog = exportDialog;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            try {
                File file = new File(exportDialog.getFilename());
                // An existing file is deleted and created again, so the exporter always starts
                // from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                exporter.export(model, exportOptions, file);
            } catch (Exception e) {
                StatusManager.getManager()
                        .handle(new Status(IStatus.ERROR, "com.zenriza.ui.sql", e.getMessage(), e), StatusManager.LOG);
                Display.getCurrent()
                        .asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.openError(Display.getCurrent()
                                        .getActiveShell(), Messages.ExportDialog_Error, e.getMessage());
                            }
                        });
            } 
        }

    }

    public ExportAction(String text, IExporter exporter) {
        super(text);
        this.exporter = exporter;
        // All actions share the one static options object, so choices confirmed in one export
        // become the defaults of the next.
        this.exportOptions = ExportOptions.instance;
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        ExportDialog exportDialog = new ExportDialog(Display.getCurrent()
                .getActiveShell(), exporter, exportOptions);
        if (exportDialog.open() != ExportDialog.OK) {
            return;
        }
        // showWhile runs the export on the calling UI thread and shows a busy cursor until it
        // returns.
        BusyIndicator.showWhile(Display.getCurrent(), new ExportRunnable(exportDialog));
    }

    public void setResultModel(IResultModel model) {
        this.model = model;
    }

}
