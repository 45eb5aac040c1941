/*
 * Runs the SQL of the active workbench part when the command fires, by adapting that part to an
 * SQLEditor and delegating execution to it.
 */
package com.zenriza.ui.sql.internal.handlers;

import com.zenriza.ui.sql.editors.SQLEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handle the command for executing SQL statements within an active editor. 
 */
public class ExecSQLHandler extends AbstractHandler 
{	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		final IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		// Adapting rather than casting lets any part that supplies an SQLEditor adapter handle the
		// command.
		SQLEditor editor = activePart.getAdapter(SQLEditor.class);
		editor.executeSQL();
		
		// The command has no result value.
		return null;
	}
}
