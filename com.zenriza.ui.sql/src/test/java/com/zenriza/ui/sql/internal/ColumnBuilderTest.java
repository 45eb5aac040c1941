/*
 * Checks how result columns display values of each kind. Dates and times appear as text, a
 * timestamp shows its milliseconds after a colon, a decimal loses its trailing zero, and SQL NULL
 * appears as "<null>". It also checks that numeric columns are right-justified and strings are
 * not.
 */
package com.zenriza.ui.sql.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.ui.sql.IResultModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class ColumnBuilderTest {

	@Test
	void formatsDatesAndDecimals() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:columns");
				ResultSet rs = connection.createStatement().executeQuery("SELECT DATE '2020-01-31' D, TIME '08:05:09' T, "
						+ "TIMESTAMP '2020-01-31 10:20:30.5' TS, CAST(1234.5 AS DECIMAL(10,2)) DEC, CAST(2.75 AS DOUBLE) DBL, "
						+ "CAST(-7 AS BIGINT) N, 'x' S, CAST(NULL AS DATE) ND")) {
			QueryResult result = new QueryResult(rs, 0);
			IResultModel.Row row = result.getRows()[0];
			String[] expected = { "2020-01-31", "08:05:09", "2020-01-31 10:20:30:500", "1234.5", "2.75", "-7", "x", "<null>" };
			for (int i = 0; i < expected.length; i++) {
				// The column caption is the failure message, so a failing case names its column.
				assertEquals(expected[i], result.getColumn(i).getDisplayValue(row.getColumnValue(i)), result.getColumn(i).getCaption());
			}
			// Columns 3 (DECIMAL) and 5 (BIGINT) are numeric and right-justified, while column 6
			// holds text.
			assertTrue(result.getColumn(3).isJustifyRight());
			assertTrue(result.getColumn(5).isJustifyRight());
			assertFalse(result.getColumn(6).isJustifyRight());
		}
	}

}
