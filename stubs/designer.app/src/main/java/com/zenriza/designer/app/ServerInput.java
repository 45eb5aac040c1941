package com.zenriza.designer.app;

import com.stambia.md.MdNode;
import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.ISQLEditorInput;
import com.zenriza.ui.sql.SQLDictionary;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Stand-in for the designer: the input of the SQL editor opened on a server
 * node; the dictionary holds its datastores and their columns.
 */
class ServerInput implements ISQLEditorInput {

	private final MdNode server;
	private final SQLDictionary dictionary = new SQLDictionary();

	private ServerInput(MdNode server) {
		this.server = server;
		for (MdNode datastore : server.getNodeByCode("com.stambia.rdbms.datastore")) { //$NON-NLS-1$
			List<ISQLDictionary.Item> columns = new ArrayList<>();
			for (MdNode column : datastore.getNodeByCode("com.stambia.rdbms.column")) { //$NON-NLS-1$
				columns.add(new Item(column, new ArrayList<>()));
			}
			dictionary.addItem(new Item(datastore, columns));
		}
	}

	/**
	 * Creating the input from here keeps the plug-in's classes unloaded until a
	 * server is opened.
	 */
	static IEditorInput create(MdNode server) {
		return new ServerInput(server);
	}

	private static class Item implements ISQLDictionary.Item {
		private final MdNode node;
		private final List<ISQLDictionary.Item> children;

		Item(MdNode node, List<ISQLDictionary.Item> children) {
			this.node = node;
			this.children = children;
		}

		@Override
		public String getLabel() {
			return node.getName();
		}

		@Override
		public List<ISQLDictionary.Item> getChildren() {
			return children;
		}

		@Override
		public Object getData() {
			return node;
		}
	}

	@Override
	public String getSQL() {
		try {
			return server.evaluate("sql"); //$NON-NLS-1$
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public ISQLDictionary getDictionary() {
		return dictionary;
	}

	@Override
	public String getConnectionId() {
		return server.getName();
	}

	@Override
	public String getName() {
		return server.getName();
	}

	@Override
	public String getToolTipText() {
		return server.getName();
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == MdNode.class ? adapter.cast(server) : null;
	}

}
