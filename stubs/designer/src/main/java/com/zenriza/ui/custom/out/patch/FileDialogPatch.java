package com.zenriza.ui.custom.out.patch;

import java.io.File;

import org.eclipse.swt.widgets.FileDialog;

/**
 * Stand-in for the designer: file dialog helpers.
 */
public class FileDialogPatch {

	/**
	 * @return the file name, with the extension of the chosen filter when it
	 *         has none
	 */
	public static String addFileExtensionIfRequired(String fileName, FileDialog dialog) {
		String[] filters = dialog.getFilterExtensions();
		int index = dialog.getFilterIndex();
		if (fileName == null || new File(fileName).getName().contains(".") || index < 0 || index >= filters.length) { //$NON-NLS-1$
			return fileName;
		}
		return fileName + filters[index].substring(filters[index].lastIndexOf('.'));
	}

}
