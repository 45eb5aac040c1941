/*
 * Wraps SQL text with a select flag.
 */
package com.zenriza.ui.sql.editors;

class QueryBuilder {

	private class Query implements QueryExecutor.IQuery {
		private String sql;
		boolean isSelect;

		Query(String sql, boolean isSelect) {
			this.isSelect = isSelect;
			this.sql = sql;
		}

		@Override
		public String getSQL() {
			return sql;
		}

		@Override
		public boolean isSelect() {
			return isSelect;
		}
	}

	public QueryExecutor.IQuery buildQuery(String querySQL) {
		final String q = querySQL.toLowerCase().trim();
		// The text is lowercased and trimmed, so SELECT 1 counts as a select, while select a into
		// b from t does not, because into appears in it.
		return new Query(querySQL, (q.startsWith("select") && !q.contains("into"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
