/*
 * Editor input carrying SQL text, a dictionary and a connection id, with the editor's id as a
 * constant.
 */
package com.zenriza.ui.sql;

import org.eclipse.ui.IEditorInput;

public interface ISQLEditorInput extends IEditorInput {
	public static final String EDITOR_ID = "com.zenriza.ui.sql.sqlEditor"; //$NON-NLS-1$

	public String getSQL();

	public ISQLDictionary getDictionary();

	public String getConnectionId();

}
