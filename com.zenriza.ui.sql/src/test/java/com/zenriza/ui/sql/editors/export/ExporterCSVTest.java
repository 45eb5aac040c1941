/*
 * Exports query results to a CSV file twice with different options and compares the text written.
 * The first run has a header and quoted values, and the second has neither. The second run writes
 * to the same file, and the file then holds only its own line.
 */
package com.zenriza.ui.sql.editors.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenriza.ui.sql.internal.QueryResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExporterCSVTest {

	@Test
	void writesHeadersQuotedValuesAndNulls(@TempDir File dir) throws Exception {
		ExportOptions options = new ExportOptions();
		options.setCharacterSet("UTF-8");
		options.setColumnSeparator("|");
		options.setIncludeColumnNames(true);
		options.setQuote(true);
		options.setNullValue("NULL");
		File file = new File(dir, "result.csv");
		// With quoting on, the header stays unquoted while every value, including the null text,
		// is quoted, and inner double quotes are doubled.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:export");
				ResultSet rs = connection.createStatement().executeQuery(
						"SELECT * FROM (VALUES (1, 'say \"hé\"', DATE '2021-02-03'), (2, NULL, NULL)) T(ID, TEXT, D) ORDER BY ID")) {
			// A row limit of 0 reads every row.
			new ExporterCSV().export(new QueryResult(rs, 0), options, file);
		}
		// Lines end with the platform's line separator.
		String nl = System.lineSeparator();
		assertEquals("ID|TEXT|D" + nl + "\"1\"|\"say \"\"hé\"\"\"|\"2021-02-03\"" + nl + "\"2\"|\"NULL\"|\"NULL\"" + nl,
				Files.readString(file.toPath(), StandardCharsets.UTF_8));

		options.setIncludeColumnNames(false);
		options.setQuote(false);
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:export");
				ResultSet rs = connection.createStatement().executeQuery("SELECT 1.5 A, NULL B")) {
			new ExporterCSV().export(new QueryResult(rs, 0), options, file);
		}
		assertEquals("1.5|NULL" + nl, Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

}
