/*
 * Builds the result pane and fills it from an IResultModel. A StackLayout switches among a start
 * message, the result table and an error table; setData picks the page, rebuilds the columns and
 * relays out the stack. A cell cursor and one context menu drive copy actions that build
 * semicolon-separated, quoted text for the clipboard, and a CSV export receives each new model.
 */
package com.zenriza.ui.sql.editors;

import com.zenriza.ui.sql.IResultModel;
import com.zenriza.ui.sql.editors.export.ExportAction;
import com.zenriza.ui.sql.editors.export.ExporterCSV;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.statushandlers.StatusManager;

public class ResultUI {

	/**
	 * Shared copy flow: run shows a busy cursor, and doExport opens a clipboard. The subclass then
	 * builds the text in getDataToCopy, and the clipboard is disposed afterwards even if building
	 * fails.
	 */
	private abstract class AbstractCopyToClipBoardAction extends Action {

		protected AbstractCopyToClipBoardAction(final String text) {
			super(text);
		}

		public void doExport() {
			Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
			try {
				doExport(clipboard);
			} finally {
				clipboard.dispose();
			}
		}

		@Override
		public boolean isEnabled() {
			// Copying is allowed only while the result table page is on top, not the start message
			// or the error page.
			if (layout.topControl == tableComposite) {
				return true;
			}
			return false;
		}

		@Override
		public void run() {
			// Runs synchronously on the UI thread; Display.getCurrent is non-null only there.
			BusyIndicator.showWhile(Display.getCurrent(), () -> {
				doExport();
			});
		}

		protected void doExport(final Clipboard clipboard) {
			final TextTransfer textTransfer = TextTransfer.getInstance();
			final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
			final String columnSeparator = ";"; //$NON-NLS-1$
			boolean includeColumnNames = true;
			clipboard.setContents(
					new Object[] { getDataToCopy(includeColumnNames, columnSeparator, lineSeparator) },
					new Transfer[] { textTransfer });
		}

		/**
		 * A value holding a double or single quote, a semicolon, a CR or an LF is wrapped in
		 * double quotes, with inner double quotes doubled, so a"b;c becomes "a""b;c". Other
		 * values, and null, pass through unchanged.
		 */
		protected String format(String value) {
			if (value != null && (value.indexOf('\"') > -1 || value.indexOf('\'') > -1 || value.indexOf(';') > -1
					|| value.indexOf('\n') > -1 || value.indexOf('\r') > -1)) {
				return "\"" + value.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return value;
		}

		protected abstract String getDataToCopy(boolean includeColumnNames, String columnSeparator,
				String lineSeparator);
	}

	private final class CopyCellAction extends AbstractCopyToClipBoardAction {
		private CopyCellAction(String text) {
			super(text);
		}

		@Override
		public String getDataToCopy(boolean includeColumnNames, String columnSeparator, String lineSeparator) {
			final StringBuilder sb = new StringBuilder();

			final Table table = viewer.getTable();
			// This is the index of the row under the cursor, or -1 when the cursor sits on no row;
			// in that case nothing is copied.
			final int rowIndex = cursor.getRow() != null ? table.indexOf(cursor.getRow()) : -1;

			if (rowIndex != -1) {
				String value = table.getItems()[rowIndex].getText(cursor.getColumn());
				sb.append(format(value));
			}
			return sb.toString();

		}
	}

	private final class CopyTableAction extends AbstractCopyToClipBoardAction {
		private CopyTableAction(final String text) {
			super(text);
		}

		/**
		 * Reads the result model rather than the table widget. It writes a header line of
		 * captions, then one line per row, with values joined by the separator and each line ended
		 * by lineSeparator. With columns ID and NAME and one row (1, null), the text is ID;NAME
		 * and then 1;<null>, each followed by a line break.
		 */
		@Override
		public String getDataToCopy(final boolean includeColumnNames, final String columnSeparator,
				final String lineSeparator) {
			final IResultModel res = getResultModel();
			final StringBuilder sb = new StringBuilder();

			if (includeColumnNames) {
				for (int i = 0; i < res.getColumnNumber(); ++i) {
					IResultModel.Column col = res.getColumn(i);
					String val = col.getCaption();
					sb.append(format(val));
					if (i < res.getColumnNumber() - 1) {
						sb.append(columnSeparator);
					}
				}
				sb.append(lineSeparator);
			}

			for (IResultModel.Row r : res.getRows()) {
				for (int j = 0; j < res.getColumnNumber(); ++j) {
					// Values are fetched by column position j and rendered through that column's
					// getDisplayValue, so nulls copy as <null>.
					String val = res.getColumn(j).getDisplayValue(r.getColumnValue(j));
					sb.append(format(val));
					if (j < res.getColumnNumber() - 1) {
						sb.append(columnSeparator);
					}
				}
				sb.append(lineSeparator);
			}

			return sb.toString();
		}
	}

	private final class CopyCollumnAction extends AbstractCopyToClipBoardAction {
		private CopyCollumnAction(String text) {
			super(text);
		}

		@Override
		public String getDataToCopy(boolean includeColumnNames, String columnSeparator, String lineSeparator) {
			final StringBuilder sb = new StringBuilder();
			final Table table = viewer.getTable();
			// This is the cursor's column. The texts of every table item in it are joined by
			// lineSeparator, with no separator after the last.
			final int collumnIndex = cursor.getColumn();

			if (collumnIndex != -1) {
				for (int i = 0; i < table.getItemCount(); i++) {
					String val = table.getItem(i).getText(collumnIndex);
					sb.append(format(val));

					if (i < table.getItemCount() - 1) {
						sb.append(lineSeparator);
					}
				}
			}
			return sb.toString();
		}
	}

	private final class CopyCollumnNameAction extends AbstractCopyToClipBoardAction {
		private CopyCollumnNameAction(String text) {
			super(text);
		}

		@Override
		public String getDataToCopy(boolean includeColumnNames, String columnSeparator, String lineSeparator) {
			final StringBuilder sb = new StringBuilder();
			final Table table = viewer.getTable();
			final int collumnIndex = cursor.getColumn();

			if (collumnIndex != -1) {
				String val = table.getColumn(collumnIndex).getText();
				sb.append(format(val));
			}
			return sb.toString();
		}
	}

	private final class CopyRowAction extends AbstractCopyToClipBoardAction {
		private CopyRowAction(String text) {
			super(text);
		}

		@Override
		public String getDataToCopy(boolean includeColumnNames, String columnSeparator, String lineSeparator) {
			final StringBuilder sb = new StringBuilder();
			final Table table = viewer.getTable();
			// Joins the texts of all columns in the cursor's row with the column separator, with
			// none after the last; the result is an empty string when the cursor has no row.
			final int rowIndex = cursor.getRow() != null ? table.indexOf(cursor.getRow()) : -1;

			if (rowIndex != -1) {
				final TableItem tableItem = table.getItems()[rowIndex];
				for (int i = 0; i < table.getColumnCount(); i++) {
					String val = tableItem.getText(i);
					sb.append(format(val));

					if (i < table.getColumnCount() - 1) {
						sb.append(columnSeparator);
					}
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Replaced by a fresh StackLayout in createUI, which is the instance the pages actually use.
	 */
	private StackLayout layout = new StackLayout();
	private TableViewer viewer;
	private TableViewer errorViewer;
	private Label footerLabel;
	private Composite tableComposite;
	private Composite errorComposite;
	/**
	 * Cell cursor over the result table; the copy actions read its row and column.
	 */
	private TableCursor cursor;
	/**
	 * Kept so that setData can hand each new model to the CSV export.
	 */
	private ExportAction actionCsv;

	/**
	 * Must run before setData, since it creates every widget setData touches; the message label is
	 * the first page shown.
	 */
	public void createUI(Composite parent) {
		Composite main = new Composite(parent, SWT.BORDER);
		main.setLayout(layout = new StackLayout());

		tableComposite = createViewer(main);
		errorComposite = createError(main);

		Label messageLabel = new Label(main, SWT.WRAP);
		messageLabel.setText(Messages.ResultUI_0);

		layout.topControl = messageLabel;
	}

	private Composite createError(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		errorViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		errorViewer.getTable().setHeaderVisible(true);
		errorViewer.getTable().setLinesVisible(true);
		errorViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		// The input is an array holding one ErrorStatus, so each label provider casts its element
		// to that type.
		errorViewer.setContentProvider(new ArrayContentProvider());

		TableViewerColumn col = new TableViewerColumn(errorViewer, SWT.NONE);
		col.getColumn().setText(Messages.ResultUI_1);

		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IResultModel.ErrorStatus) element).getSQL();
			}
		});

		col = new TableViewerColumn(errorViewer, SWT.NONE);
		col.getColumn().setText(Messages.ResultUI_2);

		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IResultModel.ErrorStatus) element).getMessage();
			}

		});

		col = new TableViewerColumn(errorViewer, SWT.NONE);
		col.getColumn().setText(Messages.ResultUI_3);

		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A code of -1 shows as an empty cell instead of the number.
				int i = ((IResultModel.ErrorStatus) element).getSQLCode();
				if (i == -1)
					return ""; //$NON-NLS-1$
				return "" + i; //$NON-NLS-1$
			}

		});
		return container;

	}

	private Composite createViewer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		viewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The input must be an IResultModel, and its rows become the table elements.
		viewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				return ((IResultModel) inputElement).getRows();
			}
		});

		footerLabel = new Label(container, SWT.WRAP);
		footerLabel.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		// ResultUI_12 is a format taking two values, the execution time and the row count; both
		// are zero until the first result arrives.
		footerLabel.setText(String.format(Messages.ResultUI_12, 0, 0));

		// The cursor has to exist before the context menu, which attaches the menu to it.
		createTableCursor();
		createContextMenu();

		return container;
	}

	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager();

		Action action = new CopyTableAction(Messages.ResultUI_7);
		menuMgr.add(action);

		action = new CopyCellAction(Messages.ResultUI_9);
		menuMgr.add(action);

		action = new CopyCollumnAction(Messages.ResultUI_10);
		menuMgr.add(action);

		action = new CopyCollumnNameAction(Messages.ResultUI_13);
		menuMgr.add(action);

		action = new CopyRowAction(Messages.ResultUI_14);
		menuMgr.add(action);

		menuMgr.add(new Separator());
		actionCsv = new ExportAction(Messages.ResultUI_8, new ExporterCSV());
		menuMgr.add(actionCsv);

		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		// The cursor is its own control lying over the table, so it needs the menu too for
		// right-clicks on the highlighted cell.
		cursor.setMenu(menu);
		viewer.getTable().setMenu(menu);

	}

	private void createTableCursor() {
		cursor = new TableCursor(viewer.getTable(), SWT.NONE);
		cursor.setBackground(viewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		cursor.setForeground(viewer.getTable().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		cursor.setLayout(new FillLayout());
		// Stays hidden until the table first gains focus while holding at least one row.
		cursor.setVisible(false);

		viewer.getTable().addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				Table t = (Table) e.widget;
				if (t.getItemCount() != 0) {
					cursor.setVisible(true);
				}

			}
		});
	}

	public void setData(IResultModel model) {
		// Old columns are disposed first so that columns from a previous result don't pile up;
		// this happens in the error case too.
		for (TableColumn c : viewer.getTable().getColumns()) {
			c.dispose();
		}

		// An error result fills the one-row error table, logs the exception and shows the error
		// page; the viewer's input keeps the previous model.
		if (model.getErrorStatus() != null) {
			errorViewer.setInput(new Object[] { model.getErrorStatus() });
			for (TableColumn c : errorViewer.getTable().getColumns()) {
				c.pack();
			}
			StatusManager.getManager().handle(new Status(Status.ERROR, "com.zenriza.ui.sql", //$NON-NLS-1$
					Messages.ResultUI_11, model.getErrorStatus().getException()), StatusManager.LOG);
			layout.topControl = errorComposite;
		} else {
			for (int i = 0; i < model.getColumnNumber(); i++) {
				IResultModel.Column column = model.getColumn(i);
				TableViewerColumn colViewer = new TableViewerColumn(
						viewer,
						column.isJustifyRight() ? SWT.RIGHT : SWT.LEFT);
				colViewer.getColumn().setText(column.getCaption());
				// Each provider keeps its own column and reads the row value by getColumnIndex,
				// not by loop position.
				colViewer.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						return column.getDisplayValue(((IResultModel.Row) element).getColumnValue(column.getColumnIndex()));
					}
				});
			}

			footerLabel.setText(String.format(Messages.ResultUI_12, model.getExecutionTime(), model.getRowNumber()));
			layout.topControl = tableComposite;
			// The input is set after the columns exist, so every new column labels each row.
			viewer.setInput(model);

			actionCsv.setResultModel(model);

			// The new comparator is not kept in a field; only its construction with the viewer
			// matters here.
			new TableColumnViewerComparator(viewer);

			// Packing after the input is set lets each column size itself to its header and the
			// loaded cell texts.
			for (TableColumn c : viewer.getTable().getColumns()) {
				c.setMoveable(true);
				c.setResizable(true);
				c.pack();
			}

		}

		// StackLayout shows a new top page only after its parent is laid out again.
		layout.topControl.getParent().layout(true);

	}

	/**
	 * Null until the first successful setData; after an error result it still returns the earlier
	 * model.
	 */
	public IResultModel getResultModel() {
		return (IResultModel) viewer.getInput();
	}

}
