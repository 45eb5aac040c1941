/*
 * Tracks, for each connection id, the one editor input that currently holds the transactional
 * mode. Each change walks every SQL editor open in the workbench and tells those on the same
 * connection, other than the holder, to disable or re-enable execution. A part listener attached
 * to every window frees the mode when the holder's editor closes. activate must run before use and
 * deactivate when done, because only these calls attach and detach the listeners.
 */
package com.zenriza.ui.sql.internal;

import com.zenriza.ui.sql.ISQLEditorInput;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps, per connection, the editor that holds the transactional mode
 * (autocommit off) and disables the other editors of that connection
 * meanwhile.
 */
public class TransactionalModeHandler implements ITransactionalModeManager {

	/**
	 * Maps a connection id to its holder. There is at most one holder for each id.
	 */
	private Map<String, ISQLEditorInput> holders = new HashMap<>();

	/**
	 * Only partClosed acts. It compares inputs by identity, so closing the holder's own editor
	 * releases the mode and re-enables the other editors on that connection.
	 */
	private IPartListener partListener = new IPartListener() {

		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part instanceof IEditorPart && ((IEditorPart) part).getEditorInput() instanceof ISQLEditorInput) {
				ISQLEditorInput input = (ISQLEditorInput) ((IEditorPart) part).getEditorInput();
				if (holders.get(input.getConnectionId()) == input) {
					enableTransactionalModeState(input, false);
				}
			}
		}

		@Override
		public void partActivated(IWorkbenchPart part) {
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
		}
	};

	/**
	 * Puts the part listener on each window, so an editor closed in any window is noticed.
	 */
	private IWindowListener windowListener = new IWindowListener() {

		@Override
		public void windowOpened(IWorkbenchWindow window) {
			window.getPartService().addPartListener(partListener);
		}

		@Override
		public void windowClosed(IWorkbenchWindow window) {
			window.getPartService().removePartListener(partListener);
		}

		@Override
		public void windowActivated(IWorkbenchWindow window) {
		}

		@Override
		public void windowDeactivated(IWorkbenchWindow window) {
		}
	};

	/**
	 * windowOpened fires only for windows opened later, so windows that already exist are handed
	 * to it directly.
	 */
	public void activate() {
		PlatformUI.getWorkbench().addWindowListener(windowListener);
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			windowListener.windowOpened(window);
		}
	}

	public void deactivate() {
		PlatformUI.getWorkbench().removeWindowListener(windowListener);
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			windowListener.windowClosed(window);
		}
	}

	@Override
	public void enableTransactionalModeState(ISQLEditorInput editorInput, boolean enabled) {
		// Enabling replaces any earlier holder for the id. Disabling removes whatever holder the
		// id has, whichever input asks.
		if (enabled) {
			holders.put(editorInput.getConnectionId(), editorInput);
		} else {
			holders.remove(editorInput.getConnectionId());
		}
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference ref : page.getEditorReferences()) {
					// getEditor(false) does not restore editors that have not been created yet.
					// They return null and are skipped.
					IEditorPart editor = ref.getEditor(false);
					// Acts only on SQL editors on the same connection id, leaving out the editor
					// whose input is the one passed in.
					if (ISQLEditorInput.EDITOR_ID.equals(ref.getId()) && editor != null && editor.getEditorInput() != editorInput
							&& editor.getEditorInput() instanceof ISQLEditorInput
							&& editorInput.getConnectionId().equals(((ISQLEditorInput) editor.getEditorInput()).getConnectionId())) {
						// The other editors are disabled when the mode turns on and enabled when
						// it turns off.
						editor.getAdapter(ITransactionalModeListener.class).handleEnablementExecution(!enabled);
					}
				}
			}
		}
	}

	@Override
	public TransactionalModeStatus getTransactionalModeStatus(ISQLEditorInput editorInput) {
		ISQLEditorInput holder = holders.get(editorInput.getConnectionId());
		// The first flag tells whether any editor holds the connection's mode, and the second
		// whether this input is the holder.
		return new TransactionalModeStatus(holder != null, holder == editorInput);
	}

}
