/*
 * Gives the user an editor where SQL is typed in a source viewer, run as a background job, and its
 * outcome shown in a result area beneath it, split by a vertical sash. The toolbar contribution
 * holds the Run action, an autocommit checkbox, a row-limit checkbox and a limit field. These
 * write their settings into the Controler, and the job reads the connection and the row limit back
 * from it. The job splits the text into statements, runs each in turn and hands one result model
 * to ResultUI on the UI thread. The transactional mode manager enables or disables the toolbar
 * through handleEnablementExecution. setInput must run before createPartControl because the
 * toolbar reads controler while it is built.
 */
package com.zenriza.ui.sql.editors;

import com.zenriza.engine.common.sql.SqlUtils;
import com.zenriza.ui.sql.IResultModel;
import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.ISQLEditorInput;
import com.zenriza.ui.sql.SQLDictionary;
import com.zenriza.ui.sql.internal.Activator;
import com.zenriza.ui.sql.internal.IConstant;
import com.zenriza.ui.sql.internal.ITransactionalModeManager;
import com.zenriza.ui.sql.internal.QueryResult;
import com.stambia.md.MdNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class SQLEditor extends EditorPart implements ITransactionalModeManager.ITransactionalModeListener {

  /**
   * One monospaced font shared by every editor instance, created once on the current display when
   * the class loads.
   */
  static Font font = new Font(Display.getCurrent(), new FontData("Courier New", 10, SWT.NONE));

  static ImageDescriptor IMG_RUN;
  static {
    try {
      // IMG_RUN stays null if the URL cannot be parsed, and the Run action then shows text only.
      IMG_RUN = ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.debug.ui/icons/full/etool16/run_exc.png"));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  };

  /**
   * Activated in createPartControl, so key bindings scoped to this context, such as the one that
   * reaches executeSQL, apply only while an SQL editor is active.
   */
  public static final String CONTEXT_ID = "com.zenriza.ui.sql.SQLEditorContext";

  private SourceViewer fSourceViewer;

  private ResultUI resultUI;
  /**
   * Built in setInput from the input's MdNode adapter; it stays null when the input is not
   * IAdaptable.
   */
  private Controler controler;

  /**
   * executeSQL and handleEnablementExecution reach the toolbar through this field, so both need
   * createPartControl to have run.
   */
  private EditorContribution mainContribution;

  private OperationHistoryActionHandler undoAction;
  private OperationHistoryActionHandler redoAction;

  /**
   * The toolbar item that holds the Run action and the autocommit and row-limit controls, and
   * pushes their changes into controler.
   */
  private class EditorContribution extends ControlContribution {

    /**
     * Tracks the row-limit checkbox by toggling; it starts true, like the checkbox, so the two
     * stay in step.
     */
    private boolean enabledLimit = true;
    /**
     * The last limit that parsed, kept so that re-checking the limit box restores it instead of
     * the default.
     */
    private int max = IConstant.MAX_ROWS;
    private Composite control;
    /**
     * False while another editor's transaction owns the transactional mode; it drives both the
     * controls and executeAction.
     */
    private boolean enabled = true;

    Action executeAction;

    protected EditorContribution(String id) {
      super(id);

    }

    /**
     * Must run before createControl, which calls executeAction.setEnabled; createToolbar keeps
     * that order.
     */
    public void fillToolbar(ToolBarManager mgr) {

      this.executeAction = new Action(Messages.SQLEditor_0) {
        @Override
        public void run() {
          // x is the selection offset and y its length, with y 0 when only the caret is placed.
          Point selection = fSourceViewer.getSelectedRange();

          String toExecute = fSourceViewer.getDocument().get();

          if (selection.y > 0) {
            // With selection x=10 and y=5, only characters 10 to 14 run; with no selection the
            // whole document runs.
            toExecute = toExecute.substring(selection.x, selection.x + selection.y);
          }

          // -1 is the unlimited setting made by unchecking the row limit, so the user must confirm
          // before an unbounded fetch.
          if (controler.getMaxRows() == -1) {
            if (!MessageDialog.openQuestion(getSite().getShell(), Messages.SQLEditor_1, Messages.SQLEditor_2)) {
              return;
            }
          }

          // Scheduled as a job so the statements run off the UI thread.
          ExecuteSQLJob job = new ExecuteSQLJob(toExecute);
          job.schedule();
        }
      };

      this.executeAction.setToolTipText(Messages.SQLEditor_3);
      this.executeAction.setImageDescriptor(IMG_RUN);
      ActionContributionItem openViewItem = new ActionContributionItem(this.executeAction);
      // Forces the label to show next to the icon.
      openViewItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
      mgr.add(openViewItem);

    }

    /**
     * Runs after the checkbox has already changed. Declining the warning puts the box back and
     * leaves controler untouched; otherwise autocommit flips and the manager is told that
     * transactional mode is on exactly when autocommit is now off.
     */
    private void warnAboutTransaction(Event e) {
      // the box is already toggled, by the mouse or the keyboard: unchecked leaves autocommit
      if (!((Button) e.widget).getSelection()) {
        if (!MessageDialog.openQuestion(e.display.getActiveShell(), Messages.SQLEditor_4, Messages.SQLEditor_5)) {
          ((Button) e.widget).setSelection(true);
          return;
        }
      }
      controler.changeAutocommit();
      Activator.getInstance().getTransactionalModeManager().enableTransactionalModeState((ISQLEditorInput) getEditorInput(), !controler.isAutocommit());
    }

    @Override
    protected Control createControl(Composite parent) {
      GridData gd = null;
      GridLayout gl = null;
      Composite main = new Composite(parent, SWT.NONE);

      // Three columns: autocommit checkbox, limit checkbox, limit field.
      main.setLayout(gl = new GridLayout(3, false));
      gl.verticalSpacing = 0;
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      gl.marginTop = 0;
      gl.marginBottom = 0;
      gl.marginRight = 5;
      gl.marginLeft = 5;
      gl.horizontalSpacing = 5;
      gl.verticalSpacing = 0;
      main.setLayoutData(gd = new GridData(SWT.FILL, GridData.END, true, false));
      gd.verticalIndent = 0;
      gd.horizontalIndent = 0;

      Button autocommit = new Button(main, SWT.CHECK);
      autocommit.setText(Messages.SQLEditor_6);
      autocommit.setLayoutData(new GridData());
      autocommit.addListener(SWT.Selection, e -> warnAboutTransaction(e));
      autocommit.setSelection(controler.isAutocommit());

      Button b = new Button(main, SWT.CHECK);
      b.setText(Messages.SQLEditor_7);
      b.setLayoutData(new GridData());
      // Starts checked to match enabledLimit and the limited default held by controler.
      b.setSelection(true);

      Text limit = new Text(main, SWT.BORDER);
      limit.setLayoutData(gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      gd.minimumWidth = 80;
      limit.setText("" + max); //$NON-NLS-1$

      b.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {

          enabledLimit = !enabledLimit;
          limit.setEnabled(enabledLimit);

          if (!enabledLimit) {
            // Unchecked means no row limit, sent as -1.
            controler.setMaxRows(-1);
          } else {
            // Re-checking sends the remembered max, not the field text, which the ModifyListener
            // already keeps equal to max when it parses.
            controler.setMaxRows(max);
          }

        }
      });

      limit.addModifyListener(new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
          try {
            // Text that does not parse, such as "12a" or an empty field, throws; the catch leaves
            // max and controler at the last valid number.
            max = Integer.valueOf(limit.getText());
            controler.setMaxRows(max);
          } catch (Exception e1) {

          }
        }
      });

      ITransactionalModeManager.TransactionalModeStatus status = Activator.getInstance().getTransactionalModeManager().getTransactionalModeStatus((ISQLEditorInput) getEditorInput());

      // The controls are disabled only when transactional mode is active and this input does not
      // hold the current transaction.
      enabled = !status.isTransactionModeActive() || status.isCurrentTransaction();

      control = main;
      Stream.of(control.getChildren()).forEach(c -> c.setEnabled(enabled));
      executeAction.setEnabled(enabled);

      return main;

    }

    /**
     * Called through handleEnablementExecution; control is only set by createControl, so this
     * needs the toolbar to exist.
     */
    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      Stream.of(control.getChildren()).forEach(c -> c.setEnabled(enabled));
      executeAction.setEnabled(enabled);
    }

    public void executeSQL() {
      // Ctrl+Enter runs only where the Run action does
      if (executeAction.isEnabled()) {
        executeAction.run();
      }
    }

  }

  /**
   * Each run gets its own QueryExecutor, so canceling stops only this job's statements.
   */
  private class ExecuteSQLJob extends Job {

    private String sql;
    private QueryExecutor executor;

    public ExecuteSQLJob(String sql) {
      super(Messages.SQLEditor_9);

      this.sql = sql;

      executor = new QueryExecutor();

    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      try {

        // Splits the script on ';'; the extra patterns are passed to SqlUtils along with it.
        List<String> queries = SqlUtils.splitSqlScript(sql, ";", new String[] { "--|\n", "/\\*|\\*/", "'" });

        if (queries.isEmpty()) {
          // Text with no statements found is still sent as a single query, so the user gets a
          // result or an error.
          queries.add(sql);
        }

        // An AtomicReference lets the asyncExec lambda below read the result, since it can only
        // capture effectively final locals.
        AtomicReference<IResultModel> m = new AtomicReference<>();

        // One unit of work per statement.
        monitor.beginTask(Messages.SQLEditor_14, queries.size());

        for (String sql : queries) {
          QueryExecutor.IQuery currentQuery = new QueryBuilder().buildQuery(sql);
          if (monitor.isCanceled()) {
            break;
          }
          IResultModel result;
          try {
            result = executor.executeQuery(controler.getConnection(controler.isAutocommit()), currentQuery, controler.getMaxRows());
          } catch (Throwable e) {
            // A failing statement becomes an error result, so the loop goes on to the next
            // statement.
            result = new QueryResult(currentQuery.getSQL(), e);
          }
          // the first error stays shown: the statements after it don't hide it
          if (m.get() == null || m.get().getErrorStatus() == null) {
            // With three statements where only the second fails, the first result is replaced by
            // the second and the third is dropped, so the error stays shown; if none fails, the
            // last result is shown.
            m.set(result);
          }
          monitor.worked(1);
        }

        if (!monitor.isCanceled()) {

          // SWT widgets may only be touched on the UI thread, hence asyncExec; a canceled run
          // shows nothing.
          getSite().getShell().getDisplay().asyncExec(() -> resultUI.setData(m.get()));

          monitor.done();
          return Status.OK_STATUS;
        } else {
          return Status.CANCEL_STATUS;
        }

      } catch (Exception ex) {
        // Reached by failures outside the per-statement try, such as splitting or building a
        // query; no result is shown then.
        return new Status(Status.ERROR, "com.zenriza.ui.sql", Messages.SQLEditor_15, ex);
      }
    }

    @Override
    protected void canceling() {
      super.canceling();
      try {
        executor.cancel();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }

  @Override
  public void doSave(IProgressMonitor monitor) {
  }

  @Override
  public void doSaveAs() {
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    // setInput here is what creates controler, before any control is built.
    setSite(site);
    setInput(input);

  }

  @Override
  public boolean isDirty() {
    // Never dirty, so closing the editor never prompts and the empty save methods are never
    // needed.
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  public void executeSQL() {
    // Goes through the toolbar so a key binding cannot run SQL while the Run action is disabled.
    mainContribution.executeSQL();
  }

  public IResultModel getResultModel() {
    return resultUI.getResultModel();
  }

  /**
   * Order matters: the toolbar needs controler, configureViewer needs the viewer from
   * createViewer, and the result area is added last so it sits below the editor.
   */
  @Override
  public void createPartControl(Composite parent) {

    Composite main = new Composite(parent, SWT.NONE);
    main.setLayout(new GridLayout());

    ToolBar toolbar = createToolbar(main);
    toolbar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

    SashForm sash = new SashForm(main, SWT.VERTICAL);
    sash.setLayout(new FillLayout());
    sash.setLayoutData(new GridData(GridData.FILL_BOTH));

    createViewer(sash);

    configureViewer();

    resultUI = new ResultUI();
    resultUI.createUI(sash);

    // Editor and results each take half the height.
    sash.setWeights(new int[] { 50, 50 });

    try {
      IContextService service = getSite().getService(IContextService.class);
      service.activateContext(CONTEXT_ID);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  @Override
  public void setFocus() {
    fSourceViewer.getControl().setFocus();
    // the action bars are shared by the SQL editors: the active one handles undo and redo
    getEditorSite().getActionBars().setGlobalActionHandler(ITextEditorActionConstants.UNDO, undoAction);
    getEditorSite().getActionBars().setGlobalActionHandler(ITextEditorActionConstants.REDO, redoAction);
  }

  @Override
  public void dispose() {
    if (controler != null) {
      // controler is null when the input was not IAdaptable.
      controler.dispose();
    }
    super.dispose();
  }

  /**
   * Each call replaces controler with a new one built from the new input.
   */
  @Override
  protected void setInput(IEditorInput input) {
    super.setInput(input);
    if (input instanceof IAdaptable) {
      controler = new Controler(input.getAdapter(MdNode.class));
    }
    setPartName(input.getName());
  }

  @Override
  public <T> T getAdapter(Class<T> adapter) {
    // Lets the transactional mode manager find this editor as its listener through the adapter
    // mechanism.
    if (adapter == ITransactionalModeManager.ITransactionalModeListener.class) {
      return adapter.cast(this);
    }
    return super.getAdapter(adapter);
  }

  private ToolBar createToolbar(Composite main) {
    ToolBarManager tbm = new ToolBarManager();
    tbm.setStyle(SWT.RIGHT | SWT.HORIZONTAL | SWT.WRAP);
    mainContribution = new EditorContribution(SQLEditor.class.getName() + ".maxRows");
    // The Run action is added before the contribution, so it comes first on the toolbar;
    // tbm.createControl later calls the contribution's createControl.
    mainContribution.fillToolbar(tbm);
    tbm.add(mainContribution);

    return tbm.createControl(main);

  }

  private void createViewer(Composite parent) {

    CompositeRuler ruler = new CompositeRuler();

    // The annotation column takes index 0 and line numbers index 1, so line numbers appear to its
    // right.
    ruler.addDecorator(0, new AnnotationRulerColumn(SWT.NONE));
    DefaultMarkerAnnotationAccess access = new DefaultMarkerAnnotationAccess();
    final LineNumberRulerColumn lineNumberRuler = new LineNumberRulerColumn();
    lineNumberRuler.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
    ruler.addDecorator(1, lineNumberRuler);// add line number ruler only to left side

    // The overview ruler on the right is 12 pixels wide.
    IOverviewRuler overviewRuler = new OverviewRuler(access, 12, EditorsPlugin.getDefault().getSharedTextColors());
    fSourceViewer = new SourceViewer(parent, ruler, overviewRuler, true, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    fSourceViewer.getTextWidget().setFont(font);

  }

  /**
   * An ISQLEditorInput supplies the dictionary and initial text; any other input gets a default
   * dictionary and an empty document.
   */
  private void configureViewer() {
    ISQLDictionary dictionary = null;
    Document doc = new Document();
    if (getEditorInput() instanceof ISQLEditorInput) {
      dictionary = ((ISQLEditorInput) getEditorInput()).getDictionary();
      doc.set(((ISQLEditorInput) getEditorInput()).getSQL());
    } else {
      dictionary = new SQLDictionary();
    }
    SQLTextViewerConfiguration conf = new SQLTextViewerConfiguration(dictionary);
    doc.setDocumentPartitioner(conf.getPartitioner());
    // The partitioner is set and connected before setDocument, so coloring sees string and comment
    // partitions from the first paint.
    conf.getPartitioner().connect(doc);
    fSourceViewer.configure(conf);
    fSourceViewer.appendVerifyKeyListener(e -> {
      // stateMask must equal SWT.CTRL exactly, so Ctrl+Space opens content assist but
      // Ctrl+Shift+Space does not; doit=false keeps the space out of the text.
      if (e.stateMask == SWT.CTRL && e.keyCode == ' ') {
        fSourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
        e.doit = false;
      }
    });
    fSourceViewer.setDocument(doc);

    // Keeps up to 50 undo steps for this viewer.
    final TextViewerUndoManager undoManager = new TextViewerUndoManager(50);
    undoManager.connect(fSourceViewer);

    undoAction = new UndoActionHandler(getSite(), undoManager.getUndoContext());
    undoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
    // Registered here for the first display; setFocus registers them again whenever this editor
    // becomes active.
    getEditorSite().getActionBars().setGlobalActionHandler(ITextEditorActionConstants.UNDO, undoAction);
    redoAction = new RedoActionHandler(getSite(), undoManager.getUndoContext());
    redoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_REDO);
    getEditorSite().getActionBars().setGlobalActionHandler(ITextEditorActionConstants.REDO, redoAction);

    // Places the caret after the loaded SQL.
    fSourceViewer.getTextWidget().setCaretOffset(fSourceViewer.getTextWidget().getText().length());

  }

  @Override
  public void handleEnablementExecution(boolean enabled) {
    mainContribution.setEnabled(enabled);
  }

}
