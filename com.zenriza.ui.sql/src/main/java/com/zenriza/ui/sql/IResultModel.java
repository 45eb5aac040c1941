/*
 * Read-only view of one executed statement: column metadata, the rows, an update count, the
 * elapsed time and, when the statement failed, an error status. Callers walk columns by position
 * from zero to getColumnNumber() minus one, read each row's values through Row and turn them into
 * text with Column.getDisplayValue.
 */
package com.zenriza.ui.sql;

public interface IResultModel {

	public Column getColumn(int n);

    public int getColumnNumber();

    public int getRowNumber();

    public Row[] getRows();

    public int getUpdateCount();

    public long getExecutionTime();
    
    public ErrorStatus getErrorStatus();

	static public class Column {
		private int displaySize;
		private String caption;
		private int columnIndex;
		private boolean justifyRight;
		
		public Column(int displaySize, String caption,int columnIndex,boolean justifyRight) {
			this.displaySize = displaySize;
			this.caption = caption;
			this.columnIndex = columnIndex;
			this.justifyRight = justifyRight;
		}
		
		public int getDisplaySize() {
			return displaySize;
		}
		
		public String getCaption() {
			return caption;
		}
		
		public int getColumnIndex() {
			return columnIndex;
		}

		public boolean isJustifyRight() {
			return justifyRight;
		}

		/**
		 * Null cells render as <null>, so they stay distinct from empty strings both in the result
		 * table and in copied text.
		 */
		public String getDisplayValue(Object object) {
			if(object == null)
				return "<null>";
			return object.toString();
		}
	};
	
	static public interface Row {
		public Object getColumnValue(int index);
	};
	
	static public interface ErrorStatus {
		public String getSQL();
		public String getMessage();
		public String getSQLState();
		public int getSQLCode();
		public Throwable getException();
	};
	
}
