/*
 * Runs statements through the query builder and executor against one H2 in-memory database, and
 * checks how update counts, query rows and errors appear in the result model. It also checks that
 * the row limit is kept and what the error status reports for SQL and other failures.
 */
package com.zenriza.ui.sql.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenriza.engine.common.sql.SqlUtils;
import com.zenriza.ui.sql.IResultModel;
import com.zenriza.ui.sql.internal.QueryResult;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryExecutorTest {

	/**
	 * One connection is shared by all tests, so the table created in one test stays while the
	 * connection is open.
	 */
	private static Connection connection;

	@BeforeAll
	static void connect() throws SQLException {
		connection = DriverManager.getConnection("jdbc:h2:mem:executor");
	}

	@AfterAll
	static void close() throws SQLException {
		connection.close();
	}

	/**
	 * Turns the SQL text into a query and runs it on the shared connection with the given row
	 * limit.
	 */
	private static IResultModel execute(String sql, int maxRows) throws SQLException {
		return new QueryExecutor().executeQuery(connection, new QueryBuilder().buildQuery(sql), maxRows);
	}

	@Test
	void runsEachStatementOfAScript() throws SQLException {
		// as the editor splits it: never inside a string or a comment
		List<String> statements = SqlUtils.splitSqlScript("CREATE TABLE T (ID INT, NAME VARCHAR(20), AMOUNT DECIMAL(10,2));\n"
				+ "-- two rows; one name holds the separator\n"
				+ "INSERT INTO T VALUES (1, 'a;b', 2.50), (2, NULL, 3);\n/* the rows; all of them */ SELECT * FROM T ORDER BY ID;",
				";", new String[] { "--|\n", "/\\*|\\*/", "'" });
		// There are three statements: the semicolons inside 'a;b' and inside both comments do not
		// split, and the final semicolon leaves no empty fourth statement.
		assertEquals(3, statements.size());

		assertEquals(0, execute(statements.get(0), 100).getUpdateCount());
		IResultModel insert = execute(statements.get(1), 100);
		assertEquals(2, insert.getUpdateCount());
		// With an update count set, getRowNumber reports it (here 2) instead of the zero rows
		// read.
		assertEquals(2, insert.getRowNumber());
		assertEquals(0, insert.getColumnNumber());

		IResultModel select = execute(statements.get(2), 100);
		assertEquals(-1, select.getUpdateCount());
		assertEquals(3, select.getColumnNumber());
		// Column indexes start at 0, so index 1 is the second column, NAME.
		assertEquals("NAME", select.getColumn(1).getCaption());
		IResultModel.Row[] rows = select.getRows();
		assertEquals(2, rows.length);
		// INT values are read as long, so 1L is expected. The DECIMAL(10,2) value comes back as a
		// BigDecimal with scale 2, which is why it equals new BigDecimal("2.50").
		assertEquals(1L, rows[0].getColumnValue(0));
		assertEquals("a;b", rows[0].getColumnValue(1));
		assertEquals(new BigDecimal("2.50"), rows[0].getColumnValue(2));
		assertNull(rows[1].getColumnValue(1));
	}

	@Test
	void rowLimitBoundsTheRowsRead() throws SQLException {
		// A limit of 10 keeps 10 of the 50 rows. A limit of -1 reads all 50, which getRowNumber
		// reports because no update count is set.
		assertEquals(10, execute("SELECT X FROM SYSTEM_RANGE(1, 50)", 10).getRows().length);
		assertEquals(50, execute("SELECT X FROM SYSTEM_RANGE(1, 50)", -1).getRowNumber());
	}

	@Test
	void errorStatusTellsTheStatementAndTheCause() {
		String sql = "SELECT * FROM MISSING";
		// The executor throws instead of returning an error result, so the test builds the error
		// result itself. 42S02 and 42102 are the state and code H2 gives for the missing table.
		SQLException e = assertThrows(SQLException.class, () -> execute(sql, 100));
		IResultModel.ErrorStatus status = new QueryResult(sql, e).getErrorStatus();
		assertEquals(sql, status.getSQL());
		assertEquals(e.getMessage(), status.getMessage());
		assertEquals("42S02", status.getSQLState());
		assertEquals(42102, status.getSQLCode());

		status = new QueryResult(sql, new IllegalStateException("no connection")).getErrorStatus();
		assertEquals("no connection", status.getMessage());
		assertNull(status.getSQLState());
		assertEquals(-1, status.getSQLCode());
	}

}
