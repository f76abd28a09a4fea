/*
 * Drives the main stopwatch frame through its clients table, projects tree table and timesheet
 * tree table. Each test builds a Timesheet, installs it on the event thread with show, then reads
 * cells through the tables' renderers, so the expected strings are the formatted texts a user sees
 * rather than model values. The tests share the static frame and prefs. The format test removes
 * its preference keys in finally, and the daylight-saving check puts the default time zone back,
 * so later tests start from the usual settings.
 */
package stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.SearchableBar;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class TotalsFilterTest extends GuiTestSupport {

    @Test
    public void totalsShowInTheClientsProjectsAndTimesheetPanes() throws Exception {
        Timesheet ts = new Timesheet();
        // Acme bills 60 an hour in 15-minute increments. The expected costs match rounding each
        // task up to that increment: Design's 37 minutes cost 45.00, and Build's 10 minutes at its
        // own 120 rate cost 30.00.
        Client acme = billable(client(ts, "Acme"), 60.0, 15);
        Project web = project(acme, "Web");
        Task design = task(web, "Design", at(10, 10, 0), at(10, 10, 37));
        Task build = task(web, "Build", at(10, 11, 0), at(10, 11, 10));
        build.setHourlyRate(120.0);
        Project intern = project(acme, "Intern");
        intern.setBillable(false);
        task(intern, "Meet", at(10, 12, 0), at(10, 13, 0));
        // Write runs from 23:50 to 00:05, 15 minutes in all. The timesheet splits it at midnight
        // into 10 minutes on 10 March and 5 minutes on 11 March, which is why two parts are
        // expected.
        Task write = task(project(billable(client(ts, "Beta"), 60.0, 15), "Docs"), "Write", at(10, 23, 50), at(11, 0, 5));
        show(ts);

        // Columns 0, 1 and 2 are name, duration and cost. Acme's duration is 37 + 10 + 60 = 107
        // minutes, but its cost counts only Web (45.00 + 30.00), because Intern is not billable.
        assertEquals("Acme|1:47:00|75.00", onEdt(() -> cells(frame.getClientsTable(), clientRow("Acme"), 0, 1, 2)));
        assertEquals("Beta|0:15:00|15.00", onEdt(() -> cells(frame.getClientsTable(), clientRow("Beta"), 0, 1, 2)));

        edt(() -> select(clientRow("Acme")));
        ProjectsTreeTableModel pm = frame.getProjectsTreeTableModel();
        TreeTable pt = frame.getProjectsTreeTable();
        // Each view call also selects the row in pt, so the selection moves with every assertion.
        assertEquals("Web|0:47:00|75.00", onEdt(() -> cells(pt, view(pt, pm.getRowForProject(web)), 0, 1, 2)));
        assertEquals("Design|0:37:00|45.00", onEdt(() -> cells(pt, view(pt, pm.getRowForTask(design)), 0, 1, 2)));
        assertEquals("Build|0:10:00|30.00", onEdt(() -> cells(pt, view(pt, pm.getRowForTask(build)), 0, 1, 2)));
        assertEquals("Intern|1:00:00|0.00", onEdt(() -> cells(pt, view(pt, pm.getRowForProject(intern)), 0, 1, 2)));

        TimesheetTreeTableModel tm = frame.getTimesheetTreeTableModel();
        TreeTable tt = frame.getTimesheetTreeTable();
        Row designRow = tm.getTreeTableRows(design.getPeriod(0)).get(0);
        List<TimesheetTreeTableModel.TreeTableRow> parts = tm.getTreeTableRows(write.getPeriod(0));
        assertEquals(2, parts.size());
        // Walks up from the first part of Write to its day, month and year rows.
        Row day10 = (Row) parts.get(0).getParent();
        Row month = (Row) ((ExpandableRow) day10).getParent();
        Row year = (Row) ((ExpandableRow) month).getParent();
        assertEquals("Acme / Web / Design|0:37:00|45.00", onEdt(() -> cells(tt, view(tt, designRow), 0, 3, 4)));
        assertEquals("15.00", onEdt(() -> cells(tt, view(tt, parts.get(0)), 4)));
        assertEquals("Beta / Docs / Write|0:05:00|15.00", onEdt(() -> cells(tt, view(tt, parts.get(1)), 0, 3, 4)));
        assertEquals("11/03/2021, Thursday|0:05:00|15.00", onEdt(() -> cells(tt, view(tt, (Row) parts.get(1).getParent()), 0, 3, 4)));
        // 90.00 is 45.00 + 30.00 for Acme plus 15.00 for the 10-minute part of Write on that day.
        assertEquals("10/03/2021, Wednesday|90.00", onEdt(() -> cells(tt, view(tt, day10), 0, 4)));
        // 105.00 adds the 15.00 shown for 11 March to the 90.00 of 10 March.
        assertEquals("March|105.00", onEdt(() -> cells(tt, view(tt, month), 0, 4)));
        assertEquals("2021|105.00", onEdt(() -> cells(tt, view(tt, year), 0, 4)));

        // 28 March 2021 lasts 23 hours in Berlin; 12:00 to 01:00 the next day is 13 hours of work.
        TimeZone zone = TimeZone.getDefault();
        // Both the zone switch and the rebuild run on the event thread, so at() and the frame's
        // day splitting both see Berlin time. setTimesheet is called directly here because the
        // code is already on the event thread.
        List<TimesheetTreeTableModel.TreeTableRow> dst = onEdt(() -> {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            try {
                Timesheet berlin = new Timesheet();
                Task late = task(project(client(berlin, "Dst"), "Night"), "Late", at(28, 12, 0), at(29, 1, 0));
                frame.setTimesheet(berlin);
                return frame.getTimesheetTreeTableModel().getTreeTableRows(late.getPeriod(0));
            } finally {
                TimeZone.setDefault(zone);
            }
        });
        // The part on 28 March ends one millisecond before midnight, so it has 12 hours less 1 ms.
        // The hour after midnight falls on 29 March.
        assertEquals(12 * 3600000L - 1, dst.get(0).getValueAt(TimesheetTreeTableModel.WORK_TIME_COL));
        assertEquals(3600000L, dst.get(1).getValueAt(TimesheetTreeTableModel.WORK_TIME_COL));
    }

    @Test
    public void durationAndCostFormatsOfTheOptionsShowInTheTables() throws Exception {
        Timesheet ts = new Timesheet();
        // 12010000 ms is 3:20:10. Rounded up to the 1-minute increment, that is 201 minutes, and
        // 201 minutes at 600 an hour is 2,010.00. In the "h" format, 12010 / 3600 = 3.336 shows as
        // 3.34.
        Task plan = task(project(billable(client(ts, "Big"), 600.0, 1), "Site"), "Plan", at(12, 9, 0), at(12, 9, 0) + 12010000L);
        show(ts);
        edt(() -> select(clientRow("Big")));
        // Each case holds a duration pattern, a cost pattern and the expected "duration|cost"
        // text, which all three panes must show alike.
        String[][] cases = { { "h:mm:ss", "#,##0.00", "3:20:10|2,010.00" }, { "h:mm", "#,##0", "3:20|2,010" },
                { "h", "#,##0.00", "3.34|2,010.00" } };
        try {
            for (String[] c : cases) {
                prefs.put(Prefs.durationFormatKey, c[0]);
                prefs.put(Prefs.costFormatKey, c[1]);
                TreeTable pt = frame.getProjectsTreeTable();
                TreeTable tt = frame.getTimesheetTreeTable();
                Row periodRow = frame.getTimesheetTreeTableModel().getTreeTableRows(plan.getPeriod(0)).get(0);
                assertEquals(c[2], onEdt(() -> cells(frame.getClientsTable(), clientRow("Big"), 1, 2)));
                assertEquals(c[2], onEdt(() -> cells(pt, view(pt, frame.getProjectsTreeTableModel().getRowForTask(plan)), 1, 2)));
                assertEquals(c[2], onEdt(() -> cells(tt, view(tt, periodRow), 3, 4)));
            }
        } finally {
            prefs.remove(Prefs.durationFormatKey);
            prefs.remove(Prefs.costFormatKey);
        }
    }

    @Test
    public void typingFiltersClientsAndProjectsAndSearchesTheTimesheet() throws Exception {
        Timesheet ts = sampleTimesheet(at(10, 9, 0));
        show(ts);
        JTextField clientsField = field(frame.getClientsTable());
        // "bet" matches only Beta, ignoring case.
        type(clientsField, "bet");
        assertEquals(1, (int) onEdt(() -> frame.getClientsTable().getRowCount()));
        assertEquals("Beta", onEdt(() -> frame.getClientsTable().getValueAt(0, 0)));
        // View row 0 is Beta only while the filter is active, so the edit dialog showing Beta
        // proves that Edit acts on the shown row.
        edt(() -> select(0));
        assertEquals("Beta", editedClientName());
        // Clears the filter so the later steps see every client again.
        edt(() -> clientsField.setText(""));

        edt(() -> select(clientRow("Acme")));
        JTextField projectsField = field(frame.getProjectsTreeTable());
        type(projectsField, "build");
        // The projects filter keeps the matching task Build together with its parent project Web.
        assertEquals("Web,Build", onEdt(() -> names(frame.getProjectsTreeTable())));
        edt(() -> projectsField.setText(""));

        TimesheetTreeTableModel tm = frame.getTimesheetTreeTableModel();
        // Collapses the rows before searching. The search must still end with the Design period's
        // row selected.
        edt(() -> {
            for (ExpandableRow row : tm.getRows(true)) {
                row.setExpanded(false);
            }
            tm.refresh();
        });
        Period design = ts.getClient(0).getProject(0).getTask(0).getPeriod(0);
        SearchableBar bar = all((Container) SwingUtilities.getAncestorOfClass(TitledPanel.class,
                frame.getTimesheetTreeTable()), SearchableBar.class).get(0);
        type(all(bar, JTextField.class).get(0), "Acme / Web / Design");
        TreeTable tt = frame.getTimesheetTreeTable();
        // Polls until the bar's search has selected the first row of the Design period.
        waitUntil(() -> tt.getSelectedRow() >= 0 && tt.getRowAt(tt.getSelectedRow()) == tm.getTreeTableRows(design).get(0));
    }

    @Test
    public void headerClicksSortTheClientsAndEditActsOnTheShownRow() throws Exception {
        Timesheet ts = new Timesheet();
        client(ts, "Beta");
        client(ts, "Gamma");
        client(ts, "Acme");
        show(ts);
        JTable table = frame.getClientsTable();
        // The first click sorts ascending by column 0, and the second click reverses the order.
        clickHeader(table);
        assertEquals("Acme,Beta,Gamma", onEdt(() -> names(table)));
        // Acme was added third, yet after sorting it is row 0 and it is the client that gets
        // edited.
        edt(() -> select(0));
        assertEquals("Acme", editedClientName());
        clickHeader(table);
        assertEquals("Gamma,Beta,Acme", onEdt(() -> names(table)));
        edt(() -> select(0));
        assertEquals("Gamma", editedClientName());
    }

    /**
     * Interprets the time in the default zone current at the call, with seconds at zero. This is
     * why the Berlin case calls it inside its zone switch.
     */
    static long at(int day, int hour, int minute) {
        return new GregorianCalendar(2021, Calendar.MARCH, day, hour, minute).getTimeInMillis();
    }

    /**
     * Returns the same client so that calls can be nested inside project(...).
     */
    static Client billable(Client client, double rate, int increment) {
        client.setBillable(true);
        client.setHourlyRate(rate);
        client.setBillingIncrement(increment);
        return client;
    }

    static void show(Timesheet ts) throws Exception {
        edt(() -> frame.setTimesheet(ts));
    }

    static void select(int row) {
        frame.getClientsTable().setRowSelectionInterval(row, row);
    }

    /**
     * Returns the view row whose column 0 equals the name. It throws AssertionError if no row
     * matches, which fails the test.
     */
    static int clientRow(String name) {
        JTable table = frame.getClientsTable();
        for (int r = 0; r < table.getRowCount(); r++) {
            if (name.equals(table.getValueAt(r, 0))) {
                return r;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Selecting the row and reading the selection back converts a model Row into its view index,
     * and leaves that row selected.
     */
    static int view(TreeTable table, Row row) {
        table.setSelectedRow(row);
        return table.getSelectedRow();
    }

    /** The texts the renderers show in the cells of a view row, joined with "|". */
    static String cells(JTable table, int row, int... columns) {
        StringBuilder sb = new StringBuilder();
        for (int column : columns) {
            JLabel label = (JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            sb.append(sb.length() > 0 ? "|" : "").append(label.getText());
        }
        return sb.toString();
    }

    static String names(JTable table) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++) {
            sb.append(r > 0 ? "," : "").append(table.getValueAt(r, 0));
        }
        return sb.toString();
    }

    /** The filter field above a table, in the table's pane. */
    static JTextField field(JTable table) {
        return all((Container) SwingUtilities.getAncestorOfClass(TitledPanel.class, table), JTextField.class).get(0);
    }

    /**
     * Sends press, typed and released for each character in its own event-thread call, so the
     * document listeners refilter after every character. A KEY_TYPED event carries VK_UNDEFINED as
     * its key code. The final check confirms the field took the whole text.
     */
    static void type(JTextField field, String text) throws Exception {
        for (char c : text.toCharArray()) {
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            edt(() -> {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, c));
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, code, c));
            });
        }
        assertEquals(text, onEdt(() -> field.getText()));
    }

    /**
     * Clicks once with the left button at the centre of the first column's header, which is what
     * SortableTable's header listener reacts to.
     */
    static void clickHeader(JTable table) throws Exception {
        edt(() -> {
            JTableHeader header = table.getTableHeader();
            Rectangle r = header.getHeaderRect(0);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Client > Edit Client... on the selected row; returns the name the dialog shows and cancels. */
    static String editedClientName() throws Exception {
        JMenu menu = frame.getJMenuBar().getMenu(1);
        JMenuItem item = find(menu.getPopupMenu(), JMenuItem.class, "Edit Client...");
        later(() -> item.doClick());
        JDialog d = dialog();
        String name = onEdt(() -> all(d, JTextField.class).get(0).getText());
        press(d, "Cancel");
        waitUntil(() -> !d.isShowing());
        return name;
    }
}
