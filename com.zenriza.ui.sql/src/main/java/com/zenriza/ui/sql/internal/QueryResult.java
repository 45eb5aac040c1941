/*
 * Holds what one SQL statement produced, built by one of three constructors. One reads a ResultSet
 * into column descriptions and rows of values, one records an update count, and one wraps an
 * error. getRowNumber gives the update count when one was set and the number of rows read
 * otherwise.
 */
package com.zenriza.ui.sql.internal;

import com.zenriza.ui.sql.IResultModel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of one statement: the rows of a query, an update count or an error.
 */
public class QueryResult implements IResultModel {

	/**
	 * Starts empty, so update-count and error results report zero columns.
	 */
	private IResultModel.Column[] columns = new IResultModel.Column[0];
	private List<IResultModel.Row> rows = new ArrayList<>();
	/**
	 * -1 means the result is not an update count, and getRowNumber depends on this marker.
	 */
	private int updateCount = -1;
	private long executionTime;
	/**
	 * Stays null unless the error constructor built this result.
	 */
	private IResultModel.ErrorStatus errorStatus;

	/**
	 * Reads the rows of a result set.
	 *
	 * @param maxRow the number of rows read at most, all of them when not positive
	 */
	public QueryResult(ResultSet rs, int maxRow) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		columns = ColumnBuilder.of(rsmd).buildColumns();
		// Each column's JDBC type is read once up front. JDBC indexes start at 1, so column i of
		// the arrays is JDBC column i + 1.
		int[] types = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			types[i] = rsmd.getColumnType(i + 1);
		}
		// The limit is tested before rs.next(), so the cursor never moves past the last row kept.
		// For example, maxRow 10 over 50 rows stops after 10.
		while ((maxRow <= 0 || rows.size() < maxRow) && rs.next()) {
			// Each row gets its own array, because the row lambda below keeps a reference to it.
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = readValue(rs, i + 1, types[i]);
			}
			// The row is a lambda that returns the stored value at a 0-based column index.
			rows.add(index -> values[index]);
		}
	}

	public QueryResult(int updateCount) {
		this.updateCount = updateCount;
	}

	/**
	 * The statement and the throwable are captured as they are. Each getter reads from them on
	 * every call.
	 */
	public QueryResult(String sql, Throwable e) {
		errorStatus = new IResultModel.ErrorStatus() {

			@Override
			public String getSQL() {
				return sql;
			}

			@Override
			public String getMessage() {
				return e.getMessage();
			}

			@Override
			public String getSQLState() {
				// An exception that is not an SQLException gives a null state and a -1 code, as
				// the executor test checks.
				return e instanceof SQLException ? ((SQLException) e).getSQLState() : null;
			}

			@Override
			public int getSQLCode() {
				return e instanceof SQLException ? ((SQLException) e).getErrorCode() : -1;
			}

			@Override
			public Throwable getException() {
				return e;
			}
		};
	}

	/**
	 * Natural-number columns are read with getLong, so an INT 1 becomes 1L. DECIMAL and NUMERIC
	 * columns keep a BigDecimal, and other decimal types become a double. Any other value comes
	 * from getObject, and strings are cut to IConstant.MAX_LENGTH_DATA characters.
	 */
	private static Object readValue(ResultSet rs, int index, int type) throws SQLException {
		Object value;
		switch (ColumnBuilder.DataType.fromJDBCDataType(type)) {
		case NATURAL:
			value = rs.getLong(index);
			break;
		case DECIMAL:
			value = type == Types.DECIMAL || type == Types.NUMERIC ? rs.getBigDecimal(index) : (Object) rs.getDouble(index);
			break;
		default:
			value = rs.getObject(index);
			if (value instanceof String && ((String) value).length() > IConstant.MAX_LENGTH_DATA) {
				value = ((String) value).substring(0, IConstant.MAX_LENGTH_DATA);
			}
		}
		// getLong and getDouble return 0 for SQL NULL. wasNull, which refers to the column just
		// read, turns such values back into null.
		return rs.wasNull() ? null : value;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	@Override
	public IResultModel.Column getColumn(int n) {
		return columns[n];
	}

	@Override
	public int getColumnNumber() {
		return columns.length;
	}

	@Override
	public int getRowNumber() {
		return updateCount != -1 ? updateCount : rows.size();
	}

	@Override
	public IResultModel.Row[] getRows() {
		// Each call copies the rows into a new array.
		return rows.toArray(new IResultModel.Row[rows.size()]);
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	public long getExecutionTime() {
		return executionTime;
	}

	@Override
	public IResultModel.ErrorStatus getErrorStatus() {
		return errorStatus;
	}

}
