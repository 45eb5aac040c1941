/*
 * Keeps one lazily opened JDBC connection for a server node, plus the autocommit and row-limit
 * settings. The constructor injects the connection provider from the bundle's OSGi service
 * context, so it is set before any getConnection call. An open connection is reused while its
 * autocommit mode matches the request; otherwise it is closed and reopened.
 */
package com.zenriza.ui.sql.editors;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.sql.IConnectionProvider;
import com.zenriza.ui.sql.internal.IConstant;
import com.stambia.md.MdNode;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.statushandlers.StatusManager;

class Controler {
	class Bean {
		/**
		 * Defaults are autocommit on and the row limit from IConstant.MAX_ROWS; isAutocommit and
		 * getMaxRows expose them.
		 */
		private boolean autocommit = true;
		private int maxRows = IConstant.MAX_ROWS;
	}

	@Inject
	private IConnectionProvider connectionManager;
	private MdNode serverNode;
	private Connection connection;
	private Bean datas;

	Controler(MdNode serverNode) {
		this.serverNode = serverNode;

		final IEclipseContext ctx = EclipseContextFactory
				.getServiceContext(Activator.getDefault().getBundle().getBundleContext());
		ContextInjectionFactory.inject(this, ctx);
		datas = new Bean();
	}

	public void changeAutocommit() {
		datas.autocommit = !datas.autocommit;
		// Closing forces the next getConnection to reconnect.
		dispose();
	}

	public void setMaxRows(int max) {
		datas.maxRows = max;
	}

	public void dispose() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			connection = null;
		}

	}

	/**
	 * Returns the cached connection if it is open and already in the requested mode. A closed or
	 * missing one is reopened. A mode mismatch closes it and recurses once, landing on the open
	 * branch.
	 */
	Connection getConnection(boolean autocommit) throws Exception {
		if (connection == null || connection.isClosed()) {
			final IConnectionProvider.IConnectionDescriptor desc = connectionManager.getConnectionDescriptor(serverNode);
			connection = connectionManager.createJDBCConnection(desc);
			try {
				connection.setAutoCommit(autocommit);
			} catch (Exception ex) {
				StatusManager.getManager().handle(new Status(Status.WARNING, "com.zenriza.ui.sql", //$NON-NLS-1$
						Messages.Controler_0, ex), StatusManager.LOG);
			}
		} else {
			// previously opened connection
			boolean wasAutocommit = false;
			try {
				wasAutocommit = connection.getAutoCommit();
				if (wasAutocommit != autocommit) {
					connection.close();
					connection = null;
					return getConnection(autocommit);
				}
			} catch (Exception ex) {
				// Null here means the close-and-reopen above already failed inside the recursive
				// call, so that error propagates instead of being retried.
				if (connection == null) {
					// the connection was closed to change the autocommit mode and could not be opened again
					throw ex;
				}
				// unable to get autocommit => connection is closed
				connection.close();
				connection = null;
				return getConnection(autocommit);
			}
		}
		return connection;
	}

	public boolean isAutocommit() {
		return datas.autocommit;
	}

	public int getMaxRows() {
		return datas.maxRows;
	}

}
