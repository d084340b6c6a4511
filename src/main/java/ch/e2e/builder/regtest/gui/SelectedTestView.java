/*
 * Shows a test in two tabs, a hierarchy view at index 0 and an error tree view at index 1, and
 * passes selection, clear and refresh calls on to both. The constructor registers handlers with
 * EventController that switch the tabs while a test unit runs. The start event locks the hierarchy
 * tab and shows the error tab; the finish event unlocks the hierarchy tab and refreshes it. The
 * running and runCalled flags let setEnabled fire the error view's testcase selection once after a
 * run.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.TestUnitFinishedEvent;
import ch.e2e.builder.regtest.event.TestUnitStartEvent;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecuter;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.TestSelectedEvent;

import com.jidesoft.swing.JideTabbedPane;

import java.util.EventObject;

import javax.swing.event.TreeSelectionListener;

public class SelectedTestView extends JideTabbedPane {

	private HierarchyView hierarchyView;
	private ErrorTreeView errorTreeView;
	private boolean running = false;
	private boolean runCalled = false;
	
	public SelectedTestView(E2EBuilderModule module, TreeSelectionListener treeListener, DiffPane diffPane){
		createGui(module, treeListener, diffPane);
		addEventhandler();
	}
	
	/**
	 * The order of the tabs fixes the indices the event handlers rely on: the hierarchy view must
	 * be added first to get index 0, and the error view second to get index 1.
	 */
	private void createGui(E2EBuilderModule module, TreeSelectionListener treeListener, DiffPane diffPane){
		hierarchyView = new HierarchyView(module, treeListener);
		addTab(module.getTranslation("test.view.hierarchy.tab"), hierarchyView); //$NON-NLS-1$

		errorTreeView = new ErrorTreeView(module, diffPane);
		addTab(module.getTranslation("test.view.error.tab"), errorTreeView); //$NON-NLS-1$
	}
	
	private void addEventhandler(){
		EventController.register(new EventExecuter(){
			public void execute(EventObject event) {
				testUnitStarting((TestUnitStartEvent)event);
			}}, 
			TestUnitStartEvent.class);
		
		EventController.register(new EventExecuter(){
			public void execute(EventObject event) {
				testUnitFinished((TestUnitFinishedEvent)event);
			}}, 
			TestUnitFinishedEvent.class);
	}
	
	private void testUnitFinished(TestUnitFinishedEvent event){
		running = false;
		setEnabledAt(0, true);
		hierarchyView.refresh();
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// This fires only on the first enable after a run has finished. The call from
		// testUnitStarting happens while running is true, so it does not fire.
		if (enabled && !running && runCalled) {
			runCalled = false;
			errorTreeView.fireTestcaseSelected();
		}
	}
	
	public void testUnitStarting(TestUnitStartEvent event){
		running = true;
		runCalled = true;
		setEnabled(true);
		errorTreeView.setEnabled(true);
		setSelectedIndex(1);
		setEnabledAt(0, false);
	}
	
	public void testSelected(TestSelectedEvent event) {
		hierarchyView.testSelected(event);
		errorTreeView.testSelected(event);
	}
	
	public void clear(){
		hierarchyView.clear();
		errorTreeView.clear();
	}
	
	public void refresh(E2ETestcase testcase) {
		hierarchyView.refresh(testcase);
		errorTreeView.refresh(testcase);
	}
}
