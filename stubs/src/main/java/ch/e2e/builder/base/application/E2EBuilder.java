/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in of the host that loads this
 * module: main() creates the module by class name, shows its overview and main window side by side in one frame
 * and opens the project folder given as argument. The host runs DoTransactionEvents in a new thread and shows
 * SendErrorEvents in an error dialog. */
package ch.e2e.builder.base.application;

import ch.e2e.builder.base.application.abstracts.DoTransactionEvent;
import ch.e2e.builder.base.message.SendErrorEvent;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.module.ModuleInfo;
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.base.project.ProjectPool;
import ch.e2e.builder.base.project.event.ProjectEvent;
import ch.e2e.builder.base.project.event.ProjectListener;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecutionVetoException;
import ch.e2e.resource.Properties;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class E2EBuilder {

    /** The module the real host loads from this project. */
    public static final String MODULE_CLASS = "ch.e2e.builder.regtest.RegressionTestSuite";
    public static final String MODULE_PACKAGE = "ch.e2e.builder.regtest";
    public static final String MODULE_TRANSLATIONS = "ch.e2e.builder.regtest.properties.translation";

    private static E2EBuilder instance;

    private JFrame applicationFrame;
    private ImageIcon logo;
    private volatile Thread lastTransactionThread;

    private E2EBuilder() {
        EventController.register(event -> runTransaction((DoTransactionEvent) event), DoTransactionEvent.class);
        EventController.register(event -> showError((SendErrorEvent) event), SendErrorEvent.class);
    }

    public static synchronized E2EBuilder getInstance() {
        if (instance == null) {
            instance = new E2EBuilder();
        }
        return instance;
    }

    /** Starts the host with the module on the project folder args[0] (created when missing). */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: E2EBuilder <project folder>");
            System.exit(1);
        }
        File projectFolder = new File(args[0]).getAbsoluteFile();
        if (!projectFolder.isDirectory() && !projectFolder.mkdirs()) {
            System.err.println("Cannot create the project folder " + projectFolder);
            System.exit(1);
        }
        E2EBuilder builder = getInstance();
        E2EBuilderModule[] module = new E2EBuilderModule[1];
        SwingUtilities.invokeAndWait(() -> {
            module[0] = loadModule();
            builder.showFrame(module[0]);
        });
        builder.openProject(projectFolder, module[0]);
    }

    /** Creates the module by class name, as the real host loads a module. */
    public static E2EBuilderModule loadModule() {
        try {
            return (E2EBuilderModule) Class.forName(MODULE_CLASS)
                .getConstructor(ModuleInfo.class, Properties.class, String.class)
                .newInstance(new ModuleInfo("Regression Test"), new Properties(MODULE_TRANSLATIONS), MODULE_PACKAGE);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create the module " + MODULE_CLASS, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the module " + MODULE_CLASS, e);
        }
    }

    /**
     * Opens the project folder for the module: sets the system property ch.e2e.builder.base.home, makes the folder
     * the current project and tells the module's project listeners (on the Swing event thread; returns when they
     * are done). When a project is open already, its listeners may veto the change (doBeforeChanging).
     *
     * @return false when a listener vetoed the change
     */
    public boolean openProject(File folder, E2EBuilderModule module) {
        E2EBuilderProject project = new E2EBuilderProject(folder);
        ProjectEvent event = new ProjectEvent(this, project);
        List<ProjectListener> listeners = module.getProjectListeners();
        boolean[] opened = new boolean[1];
        runOnEventThread(() -> {
            if (ProjectPool.getInstance().getCurrentProject() != null) {
                try {
                    for (ProjectListener listener : listeners) {
                        listener.doBeforeChanging(event);
                    }
                } catch (EventExecutionVetoException e) {
                    return;
                }
            }
            System.setProperty("ch.e2e.builder.base.home", project.getProjectHome().getAbsolutePath());
            ProjectPool.getInstance().setCurrentProject(project);
            if (applicationFrame != null) {
                applicationFrame.setTitle("E2E Builder - " + project.getProjectHome().getName());
            }
            for (ProjectListener listener : listeners) {
                listener.doBeforeProjectOpen(event);
            }
            for (ProjectListener listener : listeners) {
                listener.projectOpened(event);
            }
            for (ProjectListener listener : listeners) {
                listener.doAfterProjectOpen(event);
            }
            opened[0] = true;
        });
        return opened[0];
    }

    /** The frame of the host, or null when no frame is shown (tests). */
    public JFrame getApplicationFrame() {
        return applicationFrame;
    }

    /** The frame dialogs belong to, or null when no frame is shown (tests). */
    public Frame getParentFrame() {
        return applicationFrame;
    }

    /** The logo: a blank placeholder. */
    public ImageIcon getE2EBuilderLogo() {
        if (logo == null) {
            logo = new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
        }
        return logo;
    }

    /** The thread of the transaction started last (tests join it), or null. */
    public Thread getLastTransactionThread() {
        return lastTransactionThread;
    }

    private void showFrame(E2EBuilderModule module) {
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, module.getOverviewWindow(),
            module.getMainWindow());
        splitPane.setDividerLocation(350);
        applicationFrame = new JFrame("E2E Builder");
        applicationFrame.setIconImage(getE2EBuilderLogo().getImage());
        applicationFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        applicationFrame.getContentPane().add(splitPane);
        applicationFrame.setSize(1500, 800);
        applicationFrame.setLocationRelativeTo(null);
        applicationFrame.setVisible(true);
    }

    private void runTransaction(DoTransactionEvent event) {
        Thread thread = new Thread(() -> {
            try {
                event.getTransaction().doTransaction(event.getTarget());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "Transaction " + event.getTransaction().getClass().getSimpleName());
        lastTransactionThread = thread;
        thread.start();
    }

    private void showError(SendErrorEvent event) {
        String message = E2EBuilderTranslator.getTranslator(event.getModuleName()).getTranslation(event.getKey());
        if (event.getParams() != null) {
            for (Map.Entry<String, String> param : event.getParams().entrySet()) {
                message = message.replace("${" + param.getKey() + "}", String.valueOf(param.getValue()));
            }
        }
        JOptionPane.showMessageDialog(applicationFrame, message, event.getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    private static void runOnEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
