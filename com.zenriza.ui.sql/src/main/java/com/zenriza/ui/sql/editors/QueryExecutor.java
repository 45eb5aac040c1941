/*
 * Runs one SQL statement and returns its result with the elapsed time. The live statement sits in
 * a volatile field so that cancel, called from another thread, can stop and close it.
 */
package com.zenriza.ui.sql.editors;

import com.zenriza.ui.sql.IResultModel;
import com.zenriza.ui.sql.internal.QueryResult;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class QueryExecutor {

	private volatile Statement stmt;

	public IResultModel executeQuery(Connection connection, IQuery query, int maxRow) throws SQLException {
		final long startTime = System.currentTimeMillis();

		// this run's own statement: cancel() may clear the field from another thread
		Statement stmt = this.stmt = connection.createStatement();
		try {
			// select into ... was affected also
			if (query.isSelect() && maxRow > 0) {
				try {
					stmt.setMaxRows(maxRow);
				} catch (SQLException sqle) {
					// ignore error if driver not implemented this method
				}
			}
			boolean status = stmt.execute(query.getSQL());
			QueryResult res = null;
			// Each pass replaces res, so only the last result set or update count the statement
			// produces is returned.
			do {
				ResultSet rs = null;
				try {
					if (status) {
						rs = stmt.getResultSet();
						res = new QueryResult(rs, maxRow);
					} else {
						res = new QueryResult(stmt.getUpdateCount());
					}
				} finally {
					if (rs != null)
						rs.close();
				}
				status = stmt.getMoreResults();
			} while (status || stmt.getUpdateCount() != -1);
			res.setExecutionTime(System.currentTimeMillis() - startTime);
			return res;
		} finally {
			if (stmt != null) {
				stmt.close();
				this.stmt = null;
			}
		}
	};

	public void cancel() throws SQLException {
		// Local copy, so a concurrent clear of the field cannot turn the null check into a null
		// pointer.
		Statement stmt = this.stmt;
		if (stmt != null) {
			stmt.cancel();
			stmt.close();
			this.stmt = null;
		}
	}

	interface IQuery {
		public String getSQL();

		public boolean isSelect();
	}

}
