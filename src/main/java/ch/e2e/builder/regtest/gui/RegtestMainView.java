/*
 * Shows one of two views in the centre of this panel according to the tree node passed to
 * valueChanged. A TestLogfile node brings up the log view and loads that logfile into it, while
 * any other node brings back the test view. The field actualView records which view is mounted, so
 * a swap happens only when the kind of node selected changes.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.test.TestLogfile;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class RegtestMainView extends JPanel implements TreeSelectionListener {
	private TestView testView;
	private LogView logView;
	/**
	 * Always either testView or logView, which lets valueChanged tell with one equals check
	 * whether a swap is needed.
	 */
	private JComponent actualView;
	
	public RegtestMainView(E2EBuilderModule module) {
		super(new BorderLayout());
		this.createGui(module);
	}
	
	/**
	 * Only testView receives the flag, and logView keeps its own state.
	 */
	public void setEnabled(boolean enabled) {
		this.testView.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getPath().getLastPathComponent() instanceof TestLogfile) {
			if (actualView.equals(testView)) {
				this.remove(testView);
				this.add(logView, BorderLayout.CENTER);
				actualView = logView;
				SwingUtilities.updateComponentTreeUI(this);
			}
			// This runs even when the log view was already showing, so moving from one logfile to
			// another still refreshes its content.
			this.logView.setLogfile((TestLogfile) e.getPath().getLastPathComponent());
		}
		else {
			if (actualView.equals(logView)) {
				this.remove(logView);
				this.add(testView, BorderLayout.CENTER);
				actualView = testView;
				SwingUtilities.updateComponentTreeUI(this);
			}
		}
	}
	
	private void createGui(E2EBuilderModule module) {
		this.testView = new TestView(module);
		this.logView = new LogView();
		
		this.add(testView, BorderLayout.CENTER);

		this.actualView = testView;
	}
}
