/*
 * Turns a metadata server node into connection settings, then opens a JDBC connection from them;
 * the descriptor carries user, password, URL, driver class, module and extra properties.
 */
package com.zenriza.ui.sql;

import com.stambia.md.MdNode;

import java.sql.Connection;
import java.util.Properties;

public interface IConnectionProvider {

	IConnectionDescriptor getConnectionDescriptor(MdNode server);

	Connection createJDBCConnection(IConnectionDescriptor desc) throws Exception;

	public interface IConnectionDescriptor
	{
		public String getUsername();
		public String getPassword();
		public String getUrl();
		public String getDriverClassName();
		public String getModule();
		public Properties getProperties();
	}

}
