/*
 * GUI tests on the shared frame for the Options dialog, the report dialog and the tray popup. Each
 * test loads sampleTimesheet, opens a modal dialog through later, waits for it with dialog() and
 * answers it with press, then checks preferences, the look and feel, files on disk and the text
 * the tables render. Tests clear preferences at the end, and the options test also reapplies them
 * to the frame, because the frame and the preferences node outlive each test.
 */
package stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jidesoft.combobox.FileChooserExComboBox;
import com.jidesoft.grid.TreeTable;

import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.themes.CustomDarkStar;
import stopwatch.themes.CustomLightGray;

public class OptionsReportTest extends GuiTestSupport {
    /**
     * One day back, so the sample periods lie on the previous day; the expected time and period
     * strings are formatted from this value.
     */
    final long start = System.currentTimeMillis() - 86400000L;

    /**
     * The format combos carry no names, so each is found by its first item; get throws
     * NoSuchElementException when no combo matches.
     */
    static JComboBox<?> combo(JDialog d, String firstItem) {
        return all(d, JComboBox.class).stream().filter(c -> c.getItemCount() > 0 && firstItem.equals(c.getItemAt(0))).findFirst().get();
    }

    /**
     * Returns the text the renderer would paint, which includes the chosen formats, rather than
     * the model value; the renderer must be a JLabel.
     */
    static String text(JTable t, int row, int column) {
        return ((JLabel) t.prepareRenderer(t.getCellRenderer(row, column), row, column)).getText();
    }

    /**
     * The dialog is modal, so opening it is queued with later and dialog() waits for it; the theme
     * is chosen by clicking the button with its text.
     */
    static JDialog options(String theme) throws Exception {
        later(() -> frame.getOptionsAction().actionPerformed(null));
        JDialog d = dialog();
        press(d, theme);
        return d;
    }

    @Test
    public void optionsAreKeptAndAppliedAtOnceAndMoveTheDataFiles() throws Exception {
        edt(() -> frame.setTimesheet(sampleTimesheet(start)));
        File oldFolder = new File(Prefs.defaultDataFolder);
        File newFolder = new File(oldFolder.getParentFile(), "moved");
        newFolder.mkdirs();
        // Files placed in the old folder show whether choosing a new data folder moves them.
        Files.writeString(new File(oldFolder, "data.xml").toPath(), "<timesheet/>");
        Files.writeString(new File(oldFolder, "license.dat").toPath(), "key");
        try {
            JDialog d = options("Dark");
            edt(() -> {
                combo(d, "h:mm:ss a").setSelectedItem("HH:mm:ss");
                combo(d, "h:mm:ss").setSelectedItem("h:mm");
                combo(d, "#,##0.00").setSelectedItem("#,##0");
                all(d, FileChooserExComboBox.class).get(0).setSelectedItem(newFolder.getPath());
            });
            // Each example label follows its combo: HH:mm:ss gives 14:15:30, h:mm gives 3:20,
            // #,##0 gives 1,235.
            assertTrue(all(d, JLabel.class).stream().map(JLabel::getText).toList().containsAll(List.of("e.g. 14:15:30", "e.g. 3:20", "e.g. 1,235")));
            // Preferences start cleared, and this click is what turns the idle check to true in
            // the assertion below.
            press(d, "Check for idle time");
            press(d, "OK");
            // Time, duration and cost formats, idle check and theme, joined in that order.
            assertEquals("HH:mm:ss h:mm #,##0 true dark", String.join(" ", prefs.get(Prefs.timeFormatKey, ""),
                    prefs.get(Prefs.durationFormatKey, ""), prefs.get(Prefs.costFormatKey, ""),
                    prefs.get(Prefs.idleTimeCheckKey, ""), prefs.get(Prefs.theme, "")));
            assertTrue(UIManager.getLookAndFeel() instanceof Plastic3DLookAndFeel);
            assertTrue(PlasticLookAndFeel.getPlasticTheme() instanceof CustomDarkStar);
            assertEquals(new File(newFolder, "data.xml").getPath(), Application.getAppDataFilename());
            assertEquals("<timesheet/>", Files.readString(new File(newFolder, "data.xml").toPath()));
            assertEquals("key", Files.readString(new File(newFolder, "license.dat").toPath()));
            List<String> texts = onEdt(() -> {
                TreeTable t = frame.getTimesheetTreeTable();
                t.expandAll();
                // Clients table row 0 is Acme: column 1 is 97 minutes in h:mm, 1:37, and column 2
                // is the cost in #,##0, 105; the timesheet rows add each period's start in
                // HH:mm:ss.
                List<String> list = new ArrayList<String>(List.of(text(frame.getClientsTable(), 0, 1), text(frame.getClientsTable(), 0, 2)));
                for (int r = 0; r < t.getRowCount(); r++) {
                    list.add(text(t, r, 1));
                }
                return list;
            });
            assertTrue(texts.containsAll(List.of("1:37", "105", new SimpleDateFormat("HH:mm:ss").format(start))), "" + texts);

            press(options("Light"), "OK");
            assertEquals("light", prefs.get(Prefs.theme, null));
            assertTrue(PlasticLookAndFeel.getPlasticTheme() instanceof CustomLightGray);
        } finally {
            // Restores default preferences and pushes them to the shared frame, so later tests see
            // the default formats and theme.
            prefs.clear();
            deleteAll(newFolder);
            edt(() -> frame.updateWithPreferences());
        }
    }

    static JDialog openReport() throws Exception {
        // Menu index 5's first item opens the report dialog; the click is queued because the
        // dialog is modal.
        later(() -> frame.getJMenuBar().getMenu(5).getItem(0).doClick());
        return dialog();
    }

    @Test
    public void reportWritesTheTimesheetWithTheChosenSettings() throws Exception {
        edt(() -> frame.setTimesheet(sampleTimesheet(start)));
        File out = File.createTempFile("report", ".html");
        String periodText = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a").format(start);
        JDialog d = openReport();
        edt(() -> {
            // File combo 1 is the output file and combo 0 the template, as the third run shows;
            // the last text field holds the invoice number.
            all(d, FileChooserExComboBox.class).get(1).setSelectedItem(out.getPath());
            List<JTextField> fields = all(d, JTextField.class);
            fields.get(fields.size() - 1).setText("INV-7");
        });
        press(d, "OK");
        String html = Files.readString(out.toPath());
        // Expected figures: 1:37:00 and 105.00 for Acme, 0:37:00 and 45.00 for Design, 60.00 for
        // Build, 0:10:00 for Write, and the start of a period, which appears only while periods
        // are included.
        for (String s : List.of("INV-7", "Acme", "Web", "Design", "Build", "Beta", "Docs", "Write", "1:37:00", "105.00",
                "0:37:00", "45.00", "60.00", "0:10:00", periodText)) {
            assertTrue(html.contains(s), s);
        }

        JDialog again = openReport();
        // The output path chosen in the first run is offered again when the dialog reopens.
        assertEquals(out.getPath(), all(again, FileChooserExComboBox.class).get(1).getSelectedItem());
        // Unticks the periods option, so the rewritten file keeps tasks and costs but not the
        // period start.
        press(again, "Include periods");
        press(again, "OK");
        html = Files.readString(out.toPath());
        assertTrue(html.contains("Design") && html.contains("45.00") && !html.contains(periodText));
        assertFalse(prefs.getBoolean(Prefs.reportIncludePeriodsKey, true));
        assertEquals("INV-7", prefs.get(Prefs.reportInvoiceNumberKey, null));

        File bad = File.createTempFile("bad", ".vm");
        // A template with an unclosed #foreach, and an output file that does not exist yet, to
        // check that a failed report writes nothing.
        Files.writeString(bad.toPath(), "#foreach($x in");
        File none = new File(out.getParentFile(), "none-" + out.getName());
        JDialog third = openReport();
        edt(() -> {
            all(third, FileChooserExComboBox.class).get(0).setSelectedItem(bad.getPath());
            all(third, FileChooserExComboBox.class).get(1).setSelectedItem(none.getPath());
        });
        later(() -> find(third, JButton.class, "OK").doClick());
        // The error dialog is owned by the report dialog; dialog() could return the report dialog
        // itself, so the wait looks at its owned windows.
        waitUntil(() -> third.getOwnedWindows().length > 0 && third.getOwnedWindows()[0].isShowing());
        JDialog error = (JDialog) third.getOwnedWindows()[0];
        assertEquals("Error", error.getTitle());
        press(error, "OK");
        assertFalse(none.exists());
        prefs.clear();
    }

    /**
     * Labels joined by commas, each submenu's items in brackets after its label, recursively; AWT
     * separators have the label "-".
     */
    static String tree(Menu menu) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(item.getLabel() + (item instanceof Menu ? "[" + tree((Menu) item) + "]" : ""));
        }
        return String.join(",", items);
    }

    static MenuItem taskItem(int client, int task) {
        // Client index, then that client's first project submenu, then the task index within it.
        return ((Menu) ((Menu) frame.getTrayPopup().getPopupMenu().getItem(client)).getItem(0)).getItem(task);
    }

    static void fire(MenuItem item) throws Exception {
        // An AWT MenuItem has no doClick, so its first listener is called on the event thread with
        // a synthetic ACTION_PERFORMED event.
        edt(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")));
    }

    @Test
    public void trayPopupFollowsTheTimesheetAndStartsATasksTimer() throws Exception {
        Timesheet ts = sampleTimesheet(start);
        edt(() -> frame.setTimesheet(ts));
        PopupMenu popup = frame.getTrayPopup().getPopupMenu();
        // Client, project and task submenus in timesheet order, followed by the fixed items.
        assertEquals("Acme[Web[Design,Build]],Beta[Docs[Write]],-,Stop Timer,Start Timer,-,Restore,Exit", tree(popup));

        // Index 1 is Beta, so Write starts and Beta's row, 1, becomes selected in the clients
        // table.
        fire(taskItem(1, 0));
        assertEquals("Write", frame.getCurrentPeriod().getTask().getName());
        assertEquals(1, (int) onEdt(() -> frame.getClientsTable().getSelectedRow()));
        Task build = ts.getClient(0).getProject(0).getTask(1);
        // Starting Build's timer adds a new period to it, so its count goes from one to two.
        fire(taskItem(0, 1));
        assertEquals(build, frame.getCurrentPeriod().getTask());
        assertEquals(2, build.getPeriodCount());
        // Item 3 is Stop Timer in the tree above: Acme 0, Beta 1, separator 2.
        fire(popup.getItem(3));
        assertNull(frame.getCurrentPeriod());
        assertFalse(frame.getStopTimerAction().isEnabled());
    }
}
