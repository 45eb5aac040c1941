/*
 * Manages the plug-in's life cycle and keeps a static reference to the running instance, so other
 * classes such as the connection manager can reach the bundle and its transactional mode handler.
 * Starting publishes the instance, activates a new handler and closes the SQL editors open in the
 * active page. Stopping deactivates the handler before clearing the instance.
 */
package com.zenriza.ui.sql.internal;

import com.zenriza.ui.sql.ISQLEditorInput;

import java.util.stream.Stream;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String ID = "com.zenriza.ui.sql"; //$NON-NLS-1$

	// Handler of the transactional mode
	private TransactionalModeHandler executionHandler;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getInstance() {
		return INSTANCE;
	}

	/**
	 * Set in start and reset to null in stop, so getInstance returns null outside the bundle's
	 * active period.
	 */
	private static Activator INSTANCE = null;

	private void closeEditors() {
		IEditorReference[] refs;

		refs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		if (refs != null) {
			IEditorReference[] toClose = Stream.of(refs)
					.filter(r -> ISQLEditorInput.EDITOR_ID.equals(r.getId()))
					.toArray(i -> new IEditorReference[i]);
			// Passing false closes the matching editors without saving their content.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(toClose, false);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		if (executionHandler != null) {
			// The null check covers a stop reached without the handler having been created.
			executionHandler.deactivate();
		}
		super.stop(context);
		INSTANCE = null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Assigned before super.start, so getInstance already returns this object while the
		// handler is activated and the editors are closed.
		INSTANCE = this;
		executionHandler = new TransactionalModeHandler();
		executionHandler.activate();
		super.start(context);
		closeEditors();

	}

	public ITransactionalModeManager getTransactionalModeManager() {
		return executionHandler;
	}

}
