/*
 * Base class for the GUI tests. Before a class's tests it clears the stopwatch preferences node,
 * empties the data folder and builds one shown ApplicationFrame, kept in a static field that every
 * test method of the class shares; after each test it disposes any dialog still showing. The
 * static helpers run code on the event thread and hand back its result or exception (onEdt, edt),
 * queue code that may block on a modal dialog (later), poll for a state (waitUntil), and find or
 * click components by type and text. sampleTimesheet builds the fixed data most tests start from.
 */
package stopwatch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

/**
 * Drives the program's windows from the test thread: code runs on the event thread, modal dialogs
 * are waited for and answered through their buttons. Each test class gets its own JVM and frame.
 */
public abstract class GuiTestSupport {
    /**
     * An absolute node path under the user root; clearing it before the frame is built removes
     * settings left by an earlier run.
     */
    protected static final Preferences prefs = Preferences.userRoot().node("/stopwatch");
    /**
     * Set once per class by startFrame; a test that changes the frame's timesheet or settings
     * leaves them for the next test unless it restores them.
     */
    protected static ApplicationFrame frame;

    /**
     * Like Runnable but allowed to throw checked exceptions, which edt passes back to the test
     * thread.
     */
    public interface EdtRunnable {
        void run() throws Exception;
    }

    @BeforeAll
    static void startFrame() throws Exception {
        // Preferences and data are wiped before the frame exists, so whatever the frame reads
        // while it is built starts from empty.
        prefs.clear();
        deleteAll(new File(Prefs.defaultDataFolder));
        new File(Prefs.defaultDataFolder).mkdirs();
        frame = onEdt(() -> {
            ApplicationFrame f = new ApplicationFrame();
            f.setVisible(true);
            return f;
        });
    }

    @AfterEach
    void closeDialogs() throws Exception {
        // Without this, a dialog left open by a failed test would be the first showing JDialog
        // that dialog() returns in the next test.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; listFiles is null for a
     * plain or missing file, and a failed delete is ignored.
     */
    static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAll(f);
            }
        }
        file.delete();
    }

    /**
     * invokeAndWait blocks until the callable has run, so it must not be called from the event
     * thread. The lists carry the result and any Exception out of the lambda, and the exception is
     * rethrown on the caller's thread as it was thrown; a null result is returned as null.
     */
    public static <T> T onEdt(Callable<T> callable) throws Exception {
        List<T> result = new ArrayList<T>();
        List<Exception> error = new ArrayList<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(callable.call());
            } catch (Exception e) {
                error.add(e);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        return result.get(0);
    }

    public static void edt(EdtRunnable runnable) throws Exception {
        onEdt(() -> {
            runnable.run();
            return null;
        });
    }

    /** Runs code that opens a modal dialog, without waiting for it. */
    public static void later(EdtRunnable runnable) {
        // An exception here is rethrown unchecked on the event thread and never reaches the test
        // thread.
        SwingUtilities.invokeLater(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The deadline is checked only after the condition is false, and the condition itself runs on
     * the event thread; a condition that turns true on its third check returns after about 100 ms.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a modal dialog to show and returns it. */
    public static JDialog dialog() throws Exception {
        // If more than one dialog is showing, the first in Window.getWindows order is returned.
        List<JDialog> found = new ArrayList<JDialog>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found.add((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Clicks the button with this text in the container, and waits for the event thread. */
    public static void press(Container container, String text) throws Exception {
        // The search runs on the calling thread; only the click is made on the event thread.
        AbstractButton button = find(container, AbstractButton.class, text);
        edt(() -> button.doClick());
    }

    public static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (T c : all(container, type)) {
            // A null text takes the first component of the type; otherwise only a button whose
            // text is equal matches, so a non-button never matches a text.
            if (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
                return c;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    /**
     * Pre-order, depth-first; the container itself is not included.
     */
    public static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                list.add(type.cast(c));
            }
            if (c instanceof Container) {
                list.addAll(all((Container) c, type));
            }
        }
        return list;
    }

    /**
     * Client Acme (billable, 60 an hour, 15-minute increments) with project Web and its tasks
     * Design and Build; client Beta with project Docs and task Write. Each task has one period.
     */
    public static Timesheet sampleTimesheet(long start) {
        // Work times: Design 37 minutes, Build 60 minutes starting an hour after start, Write 10
        // minutes, so Acme has 97 minutes; the report test expects Acme's cost shown as 105.00,
        // with 45.00 for Design and 60.00 for Build.
        Timesheet timesheet = new Timesheet();
        Client acme = client(timesheet, "Acme");
        acme.setBillable(true);
        acme.setHourlyRate(60.0);
        acme.setBillingIncrement(15);
        Project web = project(acme, "Web");
        task(web, "Design", start, start + 37 * 60000L);
        task(web, "Build", start + 3600000L, start + 2 * 3600000L);
        task(project(client(timesheet, "Beta"), "Docs"), "Write", start, start + 600000L);
        return timesheet;
    }

    static Client client(Timesheet timesheet, String name) {
        Client client = new Client();
        client.setName(name);
        timesheet.addClient(client);
        return client;
    }

    static Project project(Client client, String name) {
        Project project = new Project();
        project.setName(name);
        client.addProject(project);
        return project;
    }

    /**
     * The task is added to its project before its single period is given.
     */
    static Task task(Project project, String name, long start, long end) {
        Task task = new Task();
        task.setName(name);
        project.addTask(task);
        task.addPeriod(new Period(start, end));
        return task;
    }
}
