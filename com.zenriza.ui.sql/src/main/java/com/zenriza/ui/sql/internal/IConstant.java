package com.zenriza.ui.sql.internal;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * Shared settings for the SQL result grid and the CSV export.
 */
public interface IConstant {

	/**
	 * Maximum records returned by query.
	 */
	int MAX_ROWS = 100;

	/**
	 * Separator used to export records to csv file.
	 */
	String CSV_EXPORT_COLUMN_SEPARATOR = ";";

	/**
	 * Whether the column names are exported in the header of the file.
	 */
	boolean CSV_EXPORT_COLUMN_HEADER = true;

	/**
	 * The value used to replace null value in file.
	 */
	String CSV_EXPORT_NULL_VALUE = "<null>";

	/**
	 * File extensions to use to filter file names.
	 */
	String[] CSV_EXPORT_DIALOG_FILE_EXTENSIONS = {"*.csv", "*.txt"};

	/**
	 * The character availables to separate the columns.
	 */
	String[] CSV_EXPORT_DIALOG_SEPARATOR_LIST = {CSV_EXPORT_COLUMN_SEPARATOR, "|", "\\t [TAB]", ","};

	/**
	 * The value used to replace null value in the export CSV file dialog.<br>
	 * By default, the value of {@link #CSV_EXPORT_NULL_VALUE}.
	 */
	String CSV_EXPORT_DIALOG_NULL_VALUE = CSV_EXPORT_NULL_VALUE;

	/**
	 * The encoding by default of the file.<br>
	 * Here UTF-8 the defaut encoding.
	 */
	String CSV_EXPORT_DIALOG_DEFAULT_ENCODING = "utf-8";

	/**
	 * Maximum number of digits which can be shown in BigDecimal.
	 */
	int BIG_DECIMAL_DIGIT = 10;

	/**
	 * If true, only significant digits after coma are shown, otherwise the
	 * digits are padded with zeros.
	 */
	boolean BIG_DECIMAL_TRIM = true;

	/**
	 * Maximum data length that can be shown in grid content.
	 */
	int MAX_LENGTH_DATA = 10_000;

	/**
	 * One instance of each is shared by every date column ColumnBuilder creates.
	 */
	Format FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	Format FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
	Format FORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

}
