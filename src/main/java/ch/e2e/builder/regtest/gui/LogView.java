/*
 * Shows a test log file read-only in a monospaced text area. The file is read again when
 * setLogfile is called, when an UpdateLogViewEvent names the shown log file, and after every
 * TestUnitFinishedEvent.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.regtest.event.TestUnitFinishedEvent;
import ch.e2e.builder.regtest.event.UpdateLogViewEvent;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecuter;
import ch.e2e.test.TestLogfile;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the content of the log file of a test suite.
 */
public class LogView extends JScrollPane {
	private JTextArea textArea;
	private TestLogfile logfile;

	public LogView() {
		super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		setViewportView(textArea);
		addEventHandler();
	}

	public void setLogfile(TestLogfile logfile) {
		this.logfile = logfile;
		refresh();
	}

	/**
	 * Reads the log file again (empty if it does not exist).
	 */
	private void refresh() {
		// No log file set, or a file that does not exist, shows empty text; a read error shows the
		// exception text instead of content.
		String text = "";
		if (logfile != null && logfile.exists()) {
			try {
				// The whole file is read at once and decoded as UTF-8.
				text = new String(Files.readAllBytes(logfile.getLogfile().toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				text = e.toString();
			}
		}
		textArea.setText(text);
		// Puts the caret back at the start so the view opens at the first line.
		textArea.setCaretPosition(0);
	}

	private boolean isShown(TestLogfile other) {
		if (logfile == null || other == null) {
			return false;
		}
		final File file = logfile.getLogfile();
		// The same object, or a log file whose File equals the shown one, counts as shown.
		return other == logfile || (file != null && file.equals(other.getLogfile()));
	}

	private void addEventHandler() {
		EventController.register(new EventExecuter() {
			public void execute(EventObject event) {
				if (isShown(((UpdateLogViewEvent) event).getLogfile())) {
					refresh();
				}
			}
		}, UpdateLogViewEvent.class);
		EventController.register(new EventExecuter() {
			public void execute(EventObject event) {
				// Refreshes whichever log file is shown, without checking which unit finished.
				refresh();
			}
		}, TestUnitFinishedEvent.class);
	}
}
