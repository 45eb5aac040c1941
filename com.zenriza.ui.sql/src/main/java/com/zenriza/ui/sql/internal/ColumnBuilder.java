/*
 * Turns JDBC result set metadata into an array of display columns for the result model, one per
 * result column. Each column's SQL type is first sorted into a coarse category. Date columns
 * format non-null values with a shared date pattern, and decimal columns use a DecimalFormat built
 * from precision and scale. Whole numbers are right-justified without a format, and other types
 * are shown left-justified. Instances come from of and keep the metadata for buildColumns.
 */
package com.zenriza.ui.sql.internal;

import com.zenriza.ui.sql.IResultModel;

import java.math.RoundingMode;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Build column format
 */
public class ColumnBuilder {

	ResultSetMetaData rsmd;

	enum DataType {
		NATURAL, 
		DECIMAL, 
		DATE, 
		BINARY, 
		CHARACTER, 
		OTHER;

		/**
		 * Maps a java.sql.Types code to a category; codes not listed, CHAR among them, fall to
		 * OTHER.
		 */
		static DataType fromJDBCDataType(int jdbcDataType) {
			switch (jdbcDataType) {
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.NUMERIC:
			case Types.REAL:
				return DECIMAL;

			case Types.LONGVARBINARY:
			case Types.BLOB:
				return BINARY;

			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return NATURAL;

			case Types.ARRAY:
			case Types.BOOLEAN:
			case Types.CLOB:
			case Types.DATALINK:
			case Types.DISTINCT:
			case Types.JAVA_OBJECT:
			case Types.LONGNVARCHAR:
			case Types.NCHAR:
			case Types.NCLOB:
			case Types.NULL:
			case Types.NVARCHAR:
			case Types.OTHER:
			case Types.REF:
			case Types.ROWID:
			case Types.SQLXML:
			case Types.STRUCT:
			case Types.VARCHAR:
				return OTHER;

			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return DATE;
			default:
				return DataType.OTHER;
			}

		}

	}

	public static ColumnBuilder of(ResultSetMetaData rsmd) {
		return new ColumnBuilder(rsmd);
	}

	private ColumnBuilder(ResultSetMetaData rsmd) {
		this.rsmd = rsmd;
	}

	/**
	 * Column whose non-null values are rendered through the given Format; null values keep the
	 * base class rendering.
	 */
	private class ColumnWithFormat extends IResultModel.Column {

		private Format format;

		public ColumnWithFormat(int width, String caption, int colIdx, boolean rightJustified, Format format) {
			super(width, caption, colIdx, rightJustified);
			this.format = format;
		}

		@Override
		public String getDisplayValue(Object o) {
			if (o != null) {
				return format.format(o);
			}
			return super.getDisplayValue(o);
		}
	}

	private Format getDateFormat(int columnType) {
		switch (columnType) {
		case Types.DATE:
			return IConstant.FORMAT_DATE;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return IConstant.FORMAT_TIME;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return IConstant.FORMAT_DATETIME;
		default:
			return null;
		}
	}

	public IResultModel.Column[] buildColumns() throws SQLException {
		IResultModel.Column[] columns = new IResultModel.Column[rsmd.getColumnCount()];

		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			// JDBC column numbers start at 1, so metadata calls use colIndex while the array slot
			// and column position use the zero-based i.
			int colIndex = i + 1;
			int type = rsmd.getColumnType(colIndex);
			String columnName = rsmd.getColumnLabel(colIndex);

			IResultModel.Column column = null;
			// The BINARY and OTHER categories both reach the default branch, giving
			// left-justified, unformatted columns.
			switch (DataType.fromJDBCDataType(type)) {
			case DATE: {
				column = createDateColumn(colIndex, type, columnName, i);
				break;
			}
			case DECIMAL: {
				column = createDecimalColumn(colIndex, type, columnName, i);
				break;
			}
			case NATURAL: {
				column = createNaturalColumn(colIndex, columnName, i);
				break;

			}

			default: {
				column = createDefaultColumn(colIndex, columnName, i);
				break;
			}
			}

			columns[i] = column;
		}

		return columns;
	}

	private IResultModel.Column createDefaultColumn(int colIndex, String label, int columnPosition)
			throws SQLException {
		return new IResultModel.Column(rsmd.getColumnDisplaySize(colIndex), label, columnPosition, false);
	}

	private IResultModel.Column createNaturalColumn(int colIndex, String label, int columnPosition)
			throws SQLException {
		return new IResultModel.Column(rsmd.getColumnDisplaySize(colIndex), label, columnPosition, true);
	}

	private IResultModel.Column createDateColumn(int colIndex, int type, String columnName, int columnPosition)
			throws SQLException {
		return new ColumnWithFormat(rsmd.getColumnDisplaySize(colIndex), columnName, columnPosition, true,
				getDateFormat(type));
	}

	private IResultModel.Column createDecimalColumn(int colIndex, int type, String columnName, int columnPosition)
			throws SQLException {

		IResultModel.Column column = null;

		int precision = rsmd.getPrecision(colIndex);
		int maxScale = IConstant.BIG_DECIMAL_DIGIT;
		final boolean shouldTrim = IConstant.BIG_DECIMAL_TRIM;

		// With BIG_DECIMAL_DIGIT at 10, a metadata scale of 2 gives scale 10 and a scale of 14
		// gives 14. The fraction part therefore never gets fewer digits than the constant, unless
		// the constant is 0, which yields 0.
		int scale = maxScale <= rsmd.getScale(colIndex) && maxScale != 0 ? rsmd.getScale(colIndex) : maxScale;

		if (precision < 1) {
			DecimalFormat df = new DecimalFormat("#.#");
			df.setRoundingMode(RoundingMode.DOWN);
			column = new ColumnWithFormat(rsmd.getColumnDisplaySize(colIndex), columnName, columnPosition, true, df);
		}

		if (scale == 0) {
			if (type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL) {
				DecimalFormat df = new DecimalFormat("#.#");
				df.setRoundingMode(RoundingMode.DOWN);
				column = new ColumnWithFormat(rsmd.getColumnDisplaySize(colIndex), columnName, columnPosition, true, df);
			}
		}

		// '#' drops insignificant zeros, while '0' pads the number with zeros up to the pattern's
		// digit count.
		char zeroWildcard = shouldTrim ? '#' : '0';

		StringBuilder sb = new StringBuilder(precision + scale + 2);

		// integral part
		for (int i = 0; i <= precision; i++) {
			// Writes precision + 1 wildcards here and scale + 1 more below; with precision 5 and
			// scale 10 that is 6 + 11 = 17 characters.
			sb.append(zeroWildcard);
		}

		// decimal part
		if (scale > 0) {
			for (int i = 0; i <= scale; i++) {
				sb.append(zeroWildcard);
			}
		}

		// append dot separator

		if (scale > 0) {
			// Inserting at precision + 2 leaves precision + 2 wildcards before the dot and scale
			// after it. For precision 5 and scale 10 the pattern is seven '#', a dot, then ten
			// '#'.
			sb.insert(precision + 2, '.');
		} else if (scale <= 0) {
			sb.insert(1, '.');
		}

		DecimalFormat df = new DecimalFormat(sb.toString());
		// DOWN truncates digits beyond the pattern's fraction length instead of rounding, so
		// 1.99999999999 shown with ten fraction digits becomes 1.9999999999.
		df.setRoundingMode(RoundingMode.DOWN);
		column = new ColumnWithFormat(rsmd.getColumnDisplaySize(colIndex), columnName, columnPosition, true, df);

		return column;

	}
}
