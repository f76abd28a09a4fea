/*
 * Tests saving, loading, exporting and importing the timesheet file and importing a licence, using
 * the shared frame. Save and Export are disabled in the menu here, so file writing is tested by
 * running SaveTimesheetTask, ExportTimesheetTask and LoadTimesheetTask directly and comparing the
 * sheets through describe. Import goes through the menu and its confirmation, chooser and error
 * dialogs.
 */
package stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;
import org.junit.jupiter.api.Test;

import stopwatch.actions.SaveTimerAction;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.tasks.ExportTimesheetTask;
import stopwatch.tasks.LoadTimesheetTask;
import stopwatch.tasks.SaveTimesheetTask;

public class DataFileTest extends GuiTestSupport {
    /**
     * Periods start a day before the test runs; the backup file is the data file's path with a
     * trailing "~".
     */
    final long start = System.currentTimeMillis() - 86400000L;
    final File data = new File(Application.getAppDataFilename());
    final File backup = new File(data + "~");

    /**
     * Returns the menu item itself, unlike the Action lookup in the client tests, so its enabled
     * state and accelerator can be checked; null entries are separators.
     */
    static JMenuItem item(String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError(text);
    }

    /** Names, billing, times and costs, and whether each child's parent is set. */
    static String describe(Timesheet ts) {
        // Values are joined with no separators, so the string is only good for comparing two
        // sheets; the parent checks show whether loading set the back-references again.
        StringBuilder s = new StringBuilder();
        for (Iterator<?> i = ts.clientIterator(); i.hasNext();) {
            Client c = (Client) i.next();
            s.append(c.getName() + c.isBillable() + c.getHourlyRate() + c.getBillingIncrement() + c.getCost() + "(");
            for (Iterator<?> j = c.projectIterator(); j.hasNext();) {
                Project p = (Project) j.next();
                s.append(p.getName() + (p.getClient() == c) + p.getCost() + "(");
                for (Iterator<?> k = p.taskIterator(); k.hasNext();) {
                    Task t = (Task) k.next();
                    s.append(t.getName() + (t.getProject() == p) + "(");
                    for (Iterator<?> l = t.periodIterator(); l.hasNext();) {
                        Period d = (Period) l.next();
                        s.append(d.getStartTimeInMillis() + "-" + d.getEndTimeInMillis() + (d.getTask() == t) + d.getCost());
                    }
                    s.append(")");
                }
                s.append(")");
            }
            s.append(")");
        }
        return s.toString();
    }

    @Test
    public void saveIsBehindTheLicenceAndSaveTaskWritesLoadableFileWithBackupOnce() throws Exception {
        Timesheet ts = sampleTimesheet(start);
        edt(() -> frame.setTimesheet(ts));
        // Deleted first so the checks can tell whether anything wrote it.
        data.delete();
        JMenuItem save = item("Save");
        assertFalse(save.isEnabled());
        assertEquals(KeyStroke.getKeyStroke('S', InputEvent.CTRL_DOWN_MASK), save.getAccelerator());
        ts.setDirty(true);
        // Running the save action directly with the sheet dirty still writes no file.
        edt(() -> new SaveTimerAction(frame).actionPerformed(null));
        assertFalse(data.exists());

        // First save: no earlier file, so no backup, and the task clears the dirty flag.
        new SaveTimesheetTask(ts, data).run();
        assertFalse(backup.exists());
        assertFalse(ts.isDirty());
        String first = Files.readString(data.toPath());
        ts.getClient(0).setName("Acme2");
        new SaveTimesheetTask(ts, data).run();
        assertEquals(first, Files.readString(backup.toPath()));
        ts.getClient(0).setName("Acme3");
        new SaveTimesheetTask(ts, data).run();
        // After the third save the backup still holds the first content rather than the Acme2 one,
        // so the backup is taken only once.
        assertEquals(first, Files.readString(backup.toPath()));
        Timesheet loaded = (Timesheet) new LoadTimesheetTask(data).run();
        assertEquals(describe(ts), describe(loaded));
        // Reads as client Acme3, billable true, rate 60.0, increment 15, cost 105.0, then Web with
        // its client link true and cost 105.0, then Design with its project link true.
        assertTrue(describe(loaded).startsWith("Acme3true60.015105.0(Webtrue105.0(Designtrue("));

        backup.delete();
        // With backups turned off no backup appears; the key is removed in finally so other tests
        // get the default.
        prefs.putBoolean(Prefs.createBackupKey, false);
        try {
            new SaveTimesheetTask(sampleTimesheet(start), data).run();
            assertFalse(backup.exists());
        } finally {
            prefs.remove(Prefs.createBackupKey);
        }
    }

    @Test
    public void importReplacesTheTimesheetMarkedUnsaved() throws Exception {
        Timesheet ts = sampleTimesheet(start);
        edt(() -> frame.setTimesheet(ts));
        File broken = File.createTempFile("broken", ".xml");
        // Truncated XML, so loading it fails.
        Files.writeString(broken.toPath(), "<timesheet><clients><client><name>X");
        later(() -> item("Import...").doClick());
        // The confirmation shown before the chooser is answered Yes.
        press(dialog(), "Yes");
        JFileChooser brokenChooser = all(dialog(), JFileChooser.class).get(0);
        edt(() -> {
            brokenChooser.setSelectedFile(broken);
            brokenChooser.approveSelection();
        });
        JDialog error = dialog();
        assertEquals("Error", error.getTitle());
        // The error dialog must lie within the screen's width.
        assertTrue(error.getX() >= 0 && error.getX() + error.getWidth() <= Toolkit.getDefaultToolkit().getScreenSize().width);
        press(error, "OK");
        // A failed import leaves the same timesheet in place and still clean.
        assertTrue(frame.getTimesheet() == ts && !ts.isDirty());

        Timesheet other = new Timesheet();
        client(other, "Gamma");
        client(other, "Delta");
        File file = File.createTempFile("import", ".xml");
        // The import source is written by the export task.
        new ExportTimesheetTask(other, file).run();

        later(() -> item("Import...").doClick());
        press(dialog(), "Yes");
        JFileChooser chooser = all(dialog(), JFileChooser.class).get(0);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitUntil(() -> frame.getTimesheet().getClientCount() == 2 && "Gamma".equals(frame.getTimesheet().getClient(0).getName()));
        // Imported data counts as unsaved, so it is marked dirty.
        assertTrue(frame.getTimesheet().isDirty());
        assertEquals("Gamma Delta", onEdt(() -> frame.getClientsTable().getValueAt(0, 0) + " " + frame.getClientsTable().getValueAt(1, 0)));
    }

    @Test
    public void exportIsBehindTheLicenceAndExportTaskWritesLoadableFile() throws Exception {
        Timesheet ts = sampleTimesheet(start);
        edt(() -> frame.setTimesheet(ts));
        // Export stays disabled, so the file is written by running the task directly.
        assertFalse(item("Export...").isEnabled());
        File file = File.createTempFile("export", ".xml");
        new ExportTimesheetTask(ts, file).run();
        assertEquals(describe(ts), describe((Timesheet) new LoadTimesheetTask(file).run()));
    }

    @Test
    public void importLicenceCopiesTheFileAndSaveAndExportStayDisabled() throws Exception {
        File lic = File.createTempFile("licence", ".dat");
        // Any content will do: the file is copied to the licence path even though the import
        // reports failure.
        Files.writeString(lic.toPath(), "some key");
        List<Object> events = new ArrayList<Object>();
        // Subscribed strongly so the lambda stays registered with EventBus for as long as the test
        // needs it.
        EventBus.subscribeStrongly(LicenseEvent.class, e -> events.add(e));

        later(() -> item("Import License...").doClick());
        JFileChooser chooser = all(dialog(), JFileChooser.class).get(0);
        edt(() -> {
            chooser.setSelectedFile(lic);
            chooser.approveSelection();
        });
        JDialog d = dialog();
        assertTrue(all(d, JOptionPane.class).get(0).getMessage().toString().contains("could not be imported"));
        press(d, "OK");
        waitUntil(() -> !events.isEmpty());
        assertEquals("some key", Files.readString(new File(Application.getLicDataFilename()).toPath()));
        // After the failed licence import Save and Export stay disabled.
        assertFalse(item("Save").isEnabled());
        assertFalse(item("Export...").isEnabled());
    }
}
