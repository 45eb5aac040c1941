package com.zenriza.designer.app;

import com.stambia.md.MdNode;
import com.zenriza.ui.sql.ISQLEditorInput;

import java.io.File;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Stand-in for the designer application: one window whose menu "Servers"
 * opens a new SQL editor on each server of the metadata file named by the
 * system property {@value #METADATA}.
 */
public class Application implements IApplication {

	public static final String METADATA = "designer.metadata"; //$NON-NLS-1$

	public static class Perspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(true);
		}
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		MdNode metadata = MdNode.load(new File(System.getProperty(METADATA)));
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.zenriza.designer.app.perspective"; //$NON-NLS-1$
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						@Override
						public void preWindowOpen() {
							configurer.setInitialSize(new Point(1100, 750));
							configurer.setShowProgressIndicator(true);
							configurer.setTitle("Designer"); //$NON-NLS-1$
						}

						@Override
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer abc) {
							return new ActionBarAdvisor(abc) {
								@Override
								protected void fillMenuBar(IMenuManager menuBar) {
									MenuManager servers = new MenuManager("Servers"); //$NON-NLS-1$
									try {
										for (MdNode server : metadata.selectNodes("//*[@code='com.stambia.rdbms.server']")) { //$NON-NLS-1$
											servers.add(new Action(server.getName()) {
												@Override
												public void run() {
													try {
														configurer.getWindow().getActivePage().openEditor(ServerInput.create(server), ISQLEditorInput.EDITOR_ID);
													} catch (PartInitException e) {
														throw new IllegalStateException(e);
													}
												}
											});
										}
									} catch (Exception e) {
										throw new IllegalStateException(e);
									}
									menuBar.add(servers);
								}
							};
						}
					};
				}
			});
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
	}

}
