package com.zenriza.engine.common.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the designer's engine: SQL script helpers.
 */
public class SqlUtils {

	/**
	 * Splits a script on the separator, never inside a delimited part.
	 *
	 * @param delimiters each "start|end" (regular expressions), or one mark for both
	 * @return the statements, trimmed, without blank ones
	 */
	public static List<String> splitSqlScript(String sql, String separator, String[] delimiters) {
		Matcher[][] marks = new Matcher[delimiters.length][];
		for (int i = 0; i < delimiters.length; i++) {
			String[] parts = delimiters[i].split("\\|", 2); //$NON-NLS-1$
			marks[i] = new Matcher[] { Pattern.compile(parts[0]).matcher(sql), Pattern.compile(parts[parts.length - 1]).matcher(sql) };
		}
		List<String> statements = new ArrayList<>();
		int start = 0;
		int i = 0;
		scan: while (i < sql.length()) {
			for (Matcher[] mark : marks) {
				if (mark[0].region(i, sql.length()).lookingAt()) {
					Matcher end = mark[1];
					i = end.find(mark[0].end()) ? end.end() : sql.length();
					continue scan;
				}
			}
			if (sql.startsWith(separator, i)) {
				addStatement(statements, sql.substring(start, i));
				i += separator.length();
				start = i;
			} else {
				i++;
			}
		}
		addStatement(statements, sql.substring(start));
		return statements;
	}

	private static void addStatement(List<String> statements, String statement) {
		if (!statement.isBlank()) {
			statements.add(statement.trim());
		}
	}

}
