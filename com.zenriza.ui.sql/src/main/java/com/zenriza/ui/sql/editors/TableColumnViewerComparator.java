/*
 * Sorts a TableViewer of result rows by whichever column header the user clicks. The first click
 * on a column sorts ascending, and each further click on it flips the direction. The table's sort
 * arrow is kept in line with that order. compare multiplies the type-aware result of doCompare by
 * sortOrder, so a sortOrder of NONE (0) leaves rows unsorted. The constructor installs the
 * comparator on the viewer and listens on the columns present at that moment.
 */
package com.zenriza.ui.sql.editors;

import com.zenriza.ui.sql.IResultModel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnViewerComparator extends ViewerComparator {

  /**
   * These values multiply comparison results: ASC keeps them, DESC reverses them and NONE zeroes
   * them.
   */
  public static final int ASC = 1;
  public static final int NONE = 0;
  public static final int DESC = -1;

  private int sortOrder = NONE;

  private TableColumn column = null;
  /**
   * Starts at 0, reusing NONE, so until a column is chosen doCompare reads column 0, though
   * sortOrder 0 cancels the result.
   */
  private int columnIndex = NONE;
  private final TableViewer viewer;

  private final SelectionListener selectionHandler = new SelectionAdapter() {
    @Override
    public void widgetSelected(final SelectionEvent e) {
      final TableColumn selectedColumn = (TableColumn) e.widget;
      setColumn(selectedColumn);

    }
  };

  public TableColumnViewerComparator(final TableViewer viewer) {
    this.viewer = viewer;
    this.viewer.setComparator(this);

    // Columns added to the table after construction do not get this listener.
    for (final TableColumn tableColumn : viewer.getTable().getColumns()) {
      tableColumn.addSelectionListener(this.selectionHandler);
    }
  }

  public void setColumn(final TableColumn selectedColumn) {
    // Clicking the same column toggles ASC and DESC; the default case turns NONE into ASC.
    if (this.column == selectedColumn) {
      switch (this.sortOrder) {
        case ASC:
          this.sortOrder = DESC;
          break;
        case DESC:
          this.sortOrder = ASC;
          break;
        default:
          this.sortOrder = ASC;
          break;
      }
    } else {
      this.column = selectedColumn;
      this.sortOrder = ASC;
    }
    final Table table = this.viewer.getTable();
    switch (this.sortOrder) {
      case ASC:
        table.setSortColumn(selectedColumn);
        table.setSortDirection(SWT.UP);
        break;
      case DESC:
        table.setSortColumn(selectedColumn);
        table.setSortDirection(SWT.DOWN);
        break;
      default:
        table.setSortColumn(null);
        table.setSortDirection(SWT.NONE);
        break;
    }

    final TableColumn[] columns = table.getColumns();
    // Finds the index by identity, so doCompare reads the matching value from each row.
    for (int i = 0; i < columns.length; i++) {
      final TableColumn theColumn = columns[i];
      if (theColumn == this.column) {
        this.columnIndex = i;
      }
    }

    // Clearing and re-setting the comparator makes the viewer re-sort with the new column and
    // direction.
    viewer.setComparator(null);
    viewer.setComparator(this);
  }

  @Override
  public int compare(final Viewer viewer, final Object e1, final Object e2) {
    // With DESC (-1), a doCompare of 3 becomes -3, so the larger value sorts first.
    return this.sortOrder * doCompare(viewer, e1, e2);
  }

  /**
   * Compares the two values only when both share one of the listed types; a null, or mixed types
   * such as a Long against a Double, returns 0 and leaves that pair as equal.
   */
  protected int doCompare(final Viewer v, final Object e1, final Object e2) {

    Object t1 = ((IResultModel.Row) e1).getColumnValue(columnIndex);
    Object t2 = ((IResultModel.Row) e2).getColumnValue(columnIndex);

    if (t1 instanceof String && t2 instanceof String) {
      return ((String) t1).compareTo((String) t2);
    }

    if (t1 instanceof Long && t2 instanceof Long) {
      return ((Long) t1).compareTo((Long) t2);
    }

    if (t1 instanceof Double && t2 instanceof Double) {
      return ((Double) t1).compareTo((Double) t2);
    }

    if (t1 instanceof BigDecimal && t2 instanceof BigDecimal) {
      return ((BigDecimal) t1).compareTo((BigDecimal) t2);
    }

    if (t1 instanceof Timestamp && t2 instanceof Timestamp) {
      return ((Timestamp) t1).compareTo((Timestamp) t2);
    }

    if (t1 instanceof Time && t2 instanceof Time) {
      return ((Time) t1).compareTo((Time) t2);
    }

    if (t1 instanceof Date && t2 instanceof Date) {
      return ((Date) t1).compareTo((Date) t2);
    }

    return 0;
  }
}
