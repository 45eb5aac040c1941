package com.zenriza.ui.sql.editors.export;

import com.zenriza.ui.sql.IResultModel;

import java.io.File;

/**
 * Export interface.
 */
public interface IExporter {

    /**
     * Give file filter.
     *
     * @return
     */
    public String[] getFileFilter();

    /**
     * Define export method.
     *
     * @param model
     * @param options
     * @param destinationFile
     */
    public void export(IResultModel model, ExportOptions options, File destinationFile) throws Exception;
}
