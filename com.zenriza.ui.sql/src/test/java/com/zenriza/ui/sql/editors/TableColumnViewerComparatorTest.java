/*
 * Checks that the comparator sorts a table viewer by the column it is given. The first time a
 * column is given the sort is ascending, and giving the same column again reverses it. Rows are
 * lambdas over fixed values, placed in a real SWT table on a shell that is disposed at the end.
 */
package com.zenriza.ui.sql.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.zenriza.ui.sql.IResultModel;

import java.util.stream.Stream;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

class TableColumnViewerComparatorTest {

	private static IResultModel.Row row(Object... values) {
		return index -> values[index];
	}

	/**
	 * Reads the value at one column index from each table item, in the order the table shows them.
	 */
	private static Object[] column(Table table, int index) {
		return Stream.of(table.getItems()).map(i -> ((IResultModel.Row) i.getData()).getColumnValue(index)).toArray();
	}

	@Test
	void sortsByTheClickedColumnAscendingThenDescending() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.NONE);
			TableColumn id = new TableColumn(viewer.getTable(), SWT.NONE);
			TableColumn name = new TableColumn(viewer.getTable(), SWT.NONE);
			viewer.setContentProvider(new ArrayContentProvider());
			// The ids are Longs, and 9, 10, 100 is numeric order; compared as text they would come
			// out as "10", "100", "9".
			viewer.setInput(new Object[] { row(10L, "b"), row(9L, "c"), row(100L, "a") });
			TableColumnViewerComparator comparator = new TableColumnViewerComparator(viewer);

			comparator.setColumn(id);
			assertArrayEquals(new Object[] { 9L, 10L, 100L }, column(viewer.getTable(), 0));
			comparator.setColumn(id);
			assertArrayEquals(new Object[] { 100L, 10L, 9L }, column(viewer.getTable(), 0));
			// Moving to another column after id was sorted descending starts again in ascending
			// order.
			comparator.setColumn(name);
			assertArrayEquals(new Object[] { "a", "b", "c" }, column(viewer.getTable(), 1));
			comparator.setColumn(name);
			assertArrayEquals(new Object[] { "c", "b", "a" }, column(viewer.getTable(), 1));
		} finally {
			shell.dispose();
		}
	}

}
