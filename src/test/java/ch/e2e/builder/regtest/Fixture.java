package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.gui.TestSuiteTreeView;
import ch.e2e.builder.regtest.gui.swing.OptionComponent;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TraceTestcaseRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.swing.FixedHeightLabel;
import ch.e2e.swing.RegexTextField;
import ch.e2e.swing.Tree;
import ch.e2e.swing.TreeObject;
import ch.e2e.test.Testable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

/**
 * Test support: the module loaded once by the host stand-in like the Builder loads it, a project opened
 * through the host, recorded test cases of the trace module, and modal dialogs answered from a second thread.
 */
public final class Fixture {
    /**
     * One module serves every test in the JVM. The synchronized accessor creates it at most once.
     */
    private static E2EBuilderModule module;
    private static final LinkedBlockingQueue<Throwable> dialogErrors = new LinkedBlockingQueue<>();

    private Fixture() {
    }

    public static synchronized E2EBuilderModule module() throws Exception {
        if (module == null) {
            module = E2EBuilder.loadModule();
            // Both windows are created on the Swing thread once. tree() and view() look inside the
            // overview window.
            SwingUtilities.invokeAndWait(() -> {
                module.getOverviewWindow();
                module.getMainWindow();
            });
        }
        return module;
    }

    /** Opens the project folder through the host and returns the model of the test suite tree. */
    public static TestSuiteRootTreeModel open(File projectFolder) throws Exception {
        E2EBuilder.getInstance().openProject(projectFolder, module());
        flush();
        // The cast holds only once the open has set the tree's model; the flush above waits for
        // that.
        return (TestSuiteRootTreeModel) tree().getModel();
    }

    /** The view of the test suite tree: the module's overview window. */
    public static TestSuiteTreeView view() throws Exception {
        return (TestSuiteTreeView) module().getOverviewWindow();
    }

    public static Tree tree() throws Exception {
        return find(module().getOverviewWindow(), Tree.class, null);
    }

    /** Waits until the events queued on the Swing thread so far have run. */
    public static void flush() throws Exception {
        // Two round trips: tasks queued by handlers while the first empty task waits also run
        // before the second one finishes.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** A new project folder holding the recorded test cases given as {operation, name, request, response (null: not run)}. */
    public static File project(TemporaryFolder temp, String[]... testcases) throws IOException {
        File project = temp.newFolder();
        for (String[] testcase : testcases) {
            // Each array needs four entries; a null response records a test case that has not run.
            record(project, testcase[0], testcase[1], testcase[2], testcase[3]);
        }
        return project;
    }

    public static void record(File project, String operation, String name, String request, String response) throws IOException {
        // All operations sit under the same service path, the one the reference paths in the tests
        // expect.
        File operationFolder = new File(project, "trace/testcases/Orders.wsdl/OrderService/OrderPort/" + operation);
        File folder = new File(operationFolder, name);
        folder.mkdirs();
        // The template is rewritten for each test case of an operation with the same content.
        write(new File(operationFolder, "template.xml"), "<" + operation + "><id>?</id></" + operation + ">");
        write(new File(folder, "testcase.properties"), "location=http://localhost:8080/orders\n");
        write(new File(folder, "request.xml"), request);
        if (response != null) {
            write(new File(folder, "response.xml"), response);
        }
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Every regular file under the project's regressiontest folder, by its path, mapped to its text. */
    public static Map<String, String> files(File project) throws IOException {
        Map<String, String> result = new TreeMap<>();
        // Files.walk throws if the regressiontest folder does not exist. The TreeMap orders the
        // entries by path.
        try (Stream<Path> paths = Files.walk(new File(project, "regressiontest").toPath())) {
            // A plain loop instead of forEach lets read's IOException propagate.
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                result.put(path.toString(), read(path.toFile()));
            }
        }
        return result;
    }

    /** The test cases recorded in the project (TraceTestcaseRoot), in tree order. */
    public static List<TraceTestcase> recorded(File project) {
        List<TraceTestcase> result = new ArrayList<>();
        // A new root read from disk, not the one the GUI shows.
        recorded(new TraceTestcaseRoot(project), result);
        return result;
    }

    private static void recorded(TreeObject node, List<TraceTestcase> result) {
        for (int i = 0; i < node.getChildCount(); i++) {
            Object child = node.getChild(i);
            if (child instanceof TraceTestcase) {
                result.add((TraceTestcase) child);
            } else {
                // Every child that is not a TraceTestcase must be a TreeObject, or the cast
                // throws.
                recorded((TreeObject) child, result);
            }
        }
    }

    /** The names of the suite's tests, in order. */
    public static List<String> names(TreeTestSuite suite) {
        List<String> names = new ArrayList<>();
        for (Testable test : suite.getTestcases()) {
            names.add(test.getName());
        }
        return names;
    }

    /** Types the name into the name dialog and checks whether OK is enabled and the problem shown. */
    public static void checkName(JDialog dialog, String name, boolean ok, String problem) {
        find(dialog, RegexTextField.class, null).setText(name);
        // The name is used as the assertion message.
        assertEquals(name, ok, find(dialog, JButton.class, "ok").isEnabled());
        assertEquals(problem, find(dialog, FixedHeightLabel.class, null).getText());
    }

    /**
     * Answers the next modal dialogs, one step each, in order: a step gets the dialog on the Swing thread and
     * presses its buttons. Call before the action that opens them; {@link #awaitDialogs()} reports failures.
     */
    @SafeVarargs
    public static void answer(Consumer<JDialog>... steps) {
        // The dialogs are answered from another thread because opening a modal dialog blocks the
        // action that shows it.
        Thread thread = new Thread(() -> {
            JDialog previous = null;
            try {
                for (Consumer<JDialog> step : steps) {
                    JDialog dialog = waitForDialog(previous);
                    // invokeLater, not invokeAndWait: a step may open the next modal dialog, which
                    // would block this thread until that dialog closed.
                    SwingUtilities.invokeLater(() -> {
                        try {
                            step.accept(dialog);
                        } catch (Throwable e) {
                            // The failure is recorded and the dialog hidden, so the modal call
                            // returns and the test does not hang.
                            dialogErrors.add(e);
                            dialog.setVisible(false);
                        }
                    });
                    // Remembering the dialog keeps the next step from taking it again while it
                    // still shows.
                    previous = dialog;
                }
            } catch (Throwable e) {
                // A timeout while waiting is reported the same way.
                dialogErrors.add(e);
            }
        });
        // A daemon thread still waiting does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public static void awaitDialogs() throws Throwable {
        flush();
        // Only the first queued error is thrown. Any others stay queued and are thrown by a later
        // call.
        Throwable error = dialogErrors.poll();
        if (error != null) {
            throw error;
        }
    }

    /** The showing dialog on top, other than the previous step's dialog while that one still shows. */
    private static JDialog waitForDialog(JDialog previous) throws Exception {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                // A dialog that owns a showing dialog is skipped, so the one on top is taken.
                if (window instanceof JDialog && window.isShowing() && window != previous && !ownsShowingDialog(window)) {
                    // Waits 200 ms after a dialog is found before returning it.
                    Thread.sleep(200);
                    return (JDialog) window;
                }
            }
            // Once the previous dialog has closed, the same instance may be answered again, as
            // happens with a reused dialog.
            if (previous != null && !previous.isShowing()) {
                previous = null;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog opened");
    }

    private static boolean ownsShowingDialog(Window window) {
        for (Window owned : window.getOwnedWindows()) {
            if (owned instanceof JDialog && owned.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The input of the option with the key in the dialog. */
    public static OptionComponent input(JDialog dialog, String key) {
        return find(dialog, OptionComponent.class, key);
    }

    public static void press(Container container, String buttonName) {
        find(container, AbstractButton.class, buttonName).doClick();
    }

    /** The first component of the type (and name, unless null) below the container. */
    public static <T extends Component> T find(Container container, Class<T> type, String name) {
        List<T> found = findAll(container, type, name);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " " + name);
        }
        // Returns the first match in depth-first order, a container before its children.
        return found.get(0);
    }

    public static <T extends Component> List<T> findAll(Container container, Class<T> type, String name) {
        List<T> result = new ArrayList<>();
        collect(container, type, name, result);
        return result;
    }

    private static <T extends Component> void collect(Component component, Class<T> type, String name, List<T> result) {
        // A null name matches any component; a given name never matches a component without a
        // name.
        if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
            result.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, name, result);
            }
        }
        // A JMenu's items are not among its components, so they are searched separately.
        if (component instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) component).getMenuComponents()) {
                collect(child, type, name, result);
            }
        }
    }
}
