package com.zenriza.ui.sql.internal;

/**
 * SQL words highlighted by the editor.
 */
public interface KeyWords {

	/**
	 * SQL reserved words.
	 */
	String[] fgKeywords = { "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CHECK",
			"COLUMN", "COMMIT", "CONSTRAINT", "CREATE", "CROSS", "DATABASE", "DEFAULT", "DELETE", "DESC", "DISTINCT",
			"DROP", "ELSE", "END", "EXCEPT", "EXISTS", "FOREIGN", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "IN",
			"INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "LIMIT", "MERGE",
			"NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "PRIMARY", "REFERENCES", "REVOKE", "RIGHT", "ROLLBACK",
			"SELECT", "SET", "TABLE", "THEN", "TRUNCATE", "UNION", "UNIQUE", "UPDATE", "USING", "VALUES", "VIEW",
			"WHEN", "WHERE", "WITH" };

	/**
	 * Common SQL functions.
	 */
	String[] sqlFunctions = { "ABS", "AVG", "CAST", "CEILING", "COALESCE", "CONCAT", "COUNT", "CURRENT_DATE",
			"CURRENT_TIMESTAMP", "FLOOR", "LENGTH", "LOWER", "LTRIM", "MAX", "MIN", "MOD", "NULLIF", "REPLACE",
			"ROUND", "RTRIM", "SUBSTRING", "SUM", "TRIM", "UPPER" };

}
