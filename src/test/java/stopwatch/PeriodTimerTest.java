/*
 * Tests the Timer menu's period commands and the running timer against the shared frame. Each test
 * begins with reset, which stops any running timer, loads a fresh sample timesheet whose periods
 * start at 9:00 today, and selects the first client. Rows are chosen in the project and timesheet
 * tree tables through the frame's models, modal dialogs are opened with later and answered with
 * dialog and press, and assertions check the domain objects, the selected timesheet row, the
 * totals shown in the tables and the timesheet's dirty flag.
 */
package stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.grid.TreeTable;

import stopwatch.actions.IdleTimerAction;
import stopwatch.dialogs.IdleTimerDialog;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.GenericExpandableRow;

public class PeriodTimerTest extends GuiTestSupport {
    static final long MIN = 60000L;
    /**
     * 9:00 today: Design runs 9:00 to 9:37, Build 10:00 to 11:00, Write 9:00 to 9:10.
     */
    static final long START = at(0, 9, 0);

    /**
     * Goes to midnight today, moves by whole days, then sets the time; at(1, 11, 0) is 11:00
     * tomorrow and at(-1, 23, 59) is 23:59 yesterday. Calendar.add rolls over month and year ends.
     */
    static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    static Timesheet reset() throws Exception {
        Timesheet t = sampleTimesheet(START);
        // Removes the idle check setting, so a test that sets it leaves no trace in the next.
        prefs.remove("option.idleTimeCheck");
        edt(() -> {
            // The timer is stopped before the timesheet is replaced; the selection is cleared
            // first and client row 0, Acme, selected afterwards.
            if (frame.getStopTimerAction().isEnabled()) {
                frame.getStopTimerAction().actionPerformed(null);
            }
            frame.getClientsTable().clearSelection();
            frame.setTimesheet(t);
            frame.getClientsTable().setRowSelectionInterval(0, 0);
        });
        return t;
    }

    static Task taskAt(Timesheet t, int client, int task) {
        // Every sample client has one project, so index 0 is enough.
        return t.getClient(client).getProject(0).getTask(task);
    }

    static void selectTask(Task task) throws Exception {
        edt(() -> frame.getProjectsTreeTable().setSelectedRow(frame.getProjectsTreeTableModel().getRowForTask(task)));
    }

    static void selectPeriod(Period p) throws Exception {
        // Selects the first of the rows the timesheet model keeps for the period.
        edt(() -> frame.getTimesheetTreeTable().setSelectedRow(frame.getTimesheetTreeTableModel().getTreeTableRows(p).get(0)));
    }

    static JMenuItem item(String text) {
        JMenu menu = frame.getJMenuBar().getMenu(4);
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Menu index 4 is searched by item text; JMenu.getItem returns null for a separator,
            // hence the check.
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError(text);
    }

    static JTextArea description(JDialog d) {
        // The description is the first editable text area; read-only text areas in the dialog are
        // skipped.
        return all(d, JTextArea.class).stream().filter(a -> a.isEditable()).findFirst().get();
    }

    static GenericExpandableRow selectedRow() throws Exception {
        return onEdt(() -> (GenericExpandableRow) frame.getTimesheetTreeTable().getRowAt(frame.getTimesheetTreeTable().getSelectedRow()));
    }

    static long rowsWorkTime(Period p) {
        long sum = 0;
        // Adds the work-time column of every row the model keeps for the period, so the sum can be
        // compared with the period's own work time.
        for (TimesheetTreeTableModel.TreeTableRow row : frame.getTimesheetTreeTableModel().getTreeTableRows(p)) {
            sum += (Long) row.getValueAt(TimesheetTreeTableModel.WORK_TIME_COL);
        }
        return sum;
    }

    @Test
    public void addPeriodByHand() throws Exception {
        Timesheet t = reset();
        Task design = taskAt(t, 0, 0);
        selectTask(design);
        later(() -> item("Add Period...").doClick());
        JDialog d = dialog();
        edt(() -> {
            for (JTextField f : all(d, JTextField.class)) {
                // An exact class match skips subclasses of JTextField, and fields inside a
                // DateExComboBox are left alone; postActionEvent commits the typed 0:45.
                if (f.getClass() == JTextField.class && !(f.getParent() instanceof DateExComboBox)) {
                    f.setText("0:45");
                    f.postActionEvent();
                }
            }
            description(d).setText("By hand");
        });
        press(d, "OK");
        waitUntil(() -> design.getPeriodCount() == 2);
        Period p = design.getPeriod(1);
        // 0:45 gives 45 minutes, and the new period is Design's second.
        assertEquals(45 * MIN, p.getWorkTime());
        assertEquals("By hand", p.getDescription());
        assertSame(p, selectedRow().getUserObject());
        assertTrue(t.isDirty());
    }

    @Test
    public void periodDialogRefusesAnEndBeforeTheStart() throws Exception {
        Timesheet t = reset();
        Period p = taskAt(t, 0, 0).getPeriod(0);
        selectPeriod(p);
        later(() -> item("Edit Period...").doClick());
        JDialog d = dialog();
        DateExComboBox end = all(d, DateExComboBox.class).get(1);
        AbstractButton ok = find(d, AbstractButton.class, "OK");
        BannerPanel banner = all(d, BannerPanel.class).get(0);
        // One minute before the 9:00 start disables OK and sets the banner message; one minute
        // after re-enables it.
        edt(() -> end.setDate(new Date(START - MIN)));
        assertFalse(onEdt(() -> ok.isEnabled()));
        assertEquals("The end of the period is before its start.\n", onEdt(() -> banner.getSubtitle()));
        edt(() -> end.setDate(new Date(START + MIN)));
        assertTrue(onEdt(() -> ok.isEnabled()));
        assertFalse(onEdt(() -> banner.getSubtitle()).contains("before"));
        press(d, "Cancel");
        // Cancel leaves the period at its original 37 minutes.
        assertEquals(37 * MIN, p.getWorkTime());
    }

    @Test
    public void editPeriod() throws Exception {
        Timesheet t = reset();
        Period p = taskAt(t, 0, 1).getPeriod(0);
        selectPeriod(p);
        later(() -> item("Edit Period...").doClick());
        JDialog d = dialog();
        edt(() -> {
            // The end moves first: start 10:00 today with end 11:00 tomorrow is valid, whereas
            // moving the start first would briefly place it after the 11:00 end.
            all(d, DateExComboBox.class).get(1).setDate(new Date(at(1, 11, 0)));
            all(d, DateExComboBox.class).get(0).setDate(new Date(at(1, 10, 0)));
            description(d).setText("Changed");
        });
        press(d, "OK");
        waitUntil(() -> "Changed".equals(p.getDescription()));
        GenericExpandableRow row = selectedRow();
        assertSame(p, row.getUserObject());
        // The period is now filed under the day row for midnight tomorrow; columns 1, 3 and 5 show
        // its start, its 60 minutes and its description.
        assertEquals(at(1, 0, 0), ((Calendar) ((GenericExpandableRow) row.getParent()).getUserObject()).getTimeInMillis());
        TreeTable table = frame.getTimesheetTreeTable();
        int r = onEdt(() -> table.getSelectedRow());
        assertEquals(at(1, 10, 0), onEdt(() -> table.getValueAt(r, 1)));
        assertEquals(60 * MIN, onEdt(() -> table.getValueAt(r, 3)));
        assertEquals("Changed", onEdt(() -> table.getValueAt(r, 5)));
        assertTrue(t.isDirty());
    }

    @Test
    public void movePeriodToAnotherTask() throws Exception {
        Timesheet t = reset();
        Task design = taskAt(t, 0, 0);
        Task build = taskAt(t, 0, 1);
        Period p = design.getPeriod(0);
        selectPeriod(p);
        later(() -> item("Move Period...").doClick());
        JDialog d = dialog();
        edt(() -> all(d, JComboBox.class).get(0).setSelectedItem(build));
        press(d, "OK");
        waitUntil(() -> build.getPeriodCount() == 2);
        assertEquals(0, design.getPeriodCount());
        assertSame(build, p.getTask());
        assertSame(p, selectedRow().getUserObject());
        // Build's total is its own 60 minutes plus Design's 37 moved in, 97 minutes.
        assertEquals(97 * MIN, onEdt(() -> frame.getProjectsTreeTableModel().getRowForTask(build).getValueAt(1)));
        assertTrue(t.isDirty());
    }

    @Test
    public void deleteSeveralPeriods() throws Exception {
        Timesheet t = reset();
        Task design = taskAt(t, 0, 0);
        Task write = taskAt(t, 1, 0);
        Period p = design.getPeriod(0);
        Period q = write.getPeriod(0);
        selectPeriod(p);
        edt(() -> {
            TreeTable table = frame.getTimesheetTreeTable();
            for (int i = 0; i < table.getRowCount(); i++) {
                // Adds Write's period row to the selection that already holds Design's.
                if (table.getRowAt(i) == frame.getTimesheetTreeTableModel().getTreeTableRows(q).get(0)) {
                    table.addRowSelectionInterval(i, i);
                }
            }
        });
        later(() -> item("Delete Period").doClick());
        press(dialog(), "Yes");
        waitUntil(() -> design.getPeriodCount() == 0 && write.getPeriodCount() == 0);
        assertNull(frame.getTimesheetTreeTableModel().getTreeTableRows(p));
        assertNull(frame.getTimesheetTreeTableModel().getTreeTableRows(q));
        // Build's period was not selected and remains.
        assertEquals(1, taskAt(t, 0, 1).getPeriodCount());
        // Beta's only period is gone, so its total in the clients table is 0.
        assertEquals(0L, onEdt(() -> frame.getClientsTable().getValueAt(1, 1)));
        assertTrue(t.isDirty());
    }

    @Test
    public void timerGrowsThePeriodAndFollowsMidnight() throws Exception {
        Timesheet t = reset();
        Task design = taskAt(t, 0, 0);
        selectTask(design);
        Action start = frame.getStartTimerAction();
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), item("Start Timer").getAccelerator());
        // The toolbar button shares the menu's start action.
        assertTrue(onEdt(() -> all(all(frame.getContentPane(), JToolBar.class).get(0), AbstractButton.class)
                .stream().anyMatch(b -> b.getAction() == start)));
        Period p = onEdt(() -> {
            start.actionPerformed(null);
            return frame.getCurrentPeriod();
        });
        assertSame(design, p.getTask());
        assertTrue(frame.getWipTimer().isRunning());
        // The timer's first listener is called directly, so a tick happens at once instead of
        // waiting for the timer.
        Action tick = (Action) frame.getWipTimer().getActionListeners()[0];
        waitUntil(() -> System.currentTimeMillis() >= p.getStartTimeInMillis() + 2000);
        long[] v = onEdt(() -> {
            tick.actionPerformed(null);
            return new long[] {p.getWorkTime(), (Long) frame.getClientsTable().getValueAt(0, 1),
                    (Long) frame.getProjectsTreeTableModel().getRowForTask(design).getValueAt(1), rowsWorkTime(p)};
        });
        assertTrue(v[0] >= 2000);
        // After one tick Acme's total is its 97 sample minutes plus the running period, Design's
        // row is its 37 minutes plus the period, and the period's rows hold only the period.
        assertEquals(97 * MIN + v[0], v[1]);
        assertEquals(37 * MIN + v[0], v[2]);
        assertEquals(v[0], v[3]);

        edt(() -> {
            // The period is removed from the model before its times change and added back
            // afterwards, so the model files it under the new start's day, 23:59 yesterday.
            frame.getTimesheetTreeTableModel().removePeriod(p);
            p.setStartTimeInMillis(at(-1, 23, 59));
            p.setEndTimeInMillis(at(-1, 23, 59));
            frame.getTimesheetTreeTableModel().addPeriod(p);
            tick.actionPerformed(null);
        });
        GenericExpandableRow row = selectedRow();
        assertSame(p, row.getUserObject());
        // After the tick the selected row is the period, filed under today's midnight day row.
        assertEquals(at(0, 0, 0), ((Calendar) ((GenericExpandableRow) row.getParent()).getUserObject()).getTimeInMillis());

        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), item("Stop Timer").getAccelerator());
        edt(() -> frame.getStopTimerAction().actionPerformed(null));
        assertFalse(frame.getWipTimer().isRunning());
        assertNull(frame.getCurrentPeriod());
        // Stopping clears the current period and enables Start Timer again.
        assertTrue(start.isEnabled());
    }

    @Test
    public void idleDialogKeepsOrDiscardsTheIdleTime() throws Exception {
        Timesheet t = reset();
        prefs.putBoolean("option.idleTimeCheck", true);
        // The idle check is turned on with the idle time preference at 1.
        prefs.putInt("option.idleTime", 1);
        selectTask(taskAt(t, 0, 0));
        IdleTimerAction idle = new IdleTimerAction(frame);
        Period p = onEdt(() -> {
            frame.getStartTimerAction().actionPerformed(null);
            Period q = frame.getCurrentPeriod();
            frame.getTimesheetTreeTableModel().removePeriod(q);
            // The new period's start is moved five minutes back, again through remove and add so
            // the model files it again.
            q.setStartTimeInMillis(q.getStartTimeInMillis() - 5 * MIN);
            frame.getTimesheetTreeTableModel().addPeriod(q);
            idle.actionPerformed(null);
            return q;
        });
        Field field = IdleTimerAction.class.getDeclaredField("lastActiveTimeMillis");
        field.setAccessible(true);
        // The first idle call above set this field; moving it 61 s back and queueing the next call
        // makes it show the modal idle dialog.
        long lastActive = field.getLong(idle) - 61000;
        field.setLong(idle, lastActive);
        later(() -> idle.actionPerformed(null));
        press(dialog(), "Keep Idle Time");
        assertSame(p, onEdt(() -> frame.getCurrentPeriod()));
        assertTrue(frame.getWipTimer().isRunning());
        // Keeping the idle time leaves the period running, so its end moves past the last active
        // time.
        assertTrue(p.getEndTimeInMillis() > lastActive);

        // The dialog is shown directly, with the same last active time.
        later(() -> new IdleTimerDialog(frame, lastActive).setVisible(true));
        AbstractButton discard = find(dialog(), AbstractButton.class, "Discard Idle Time");
        edt(() -> {
            // Dirty is cleared first, so the assertion at the end shows that discarding marks the
            // timesheet changed.
            t.setDirty(false);
            discard.doClick();
        });
        // Discarding cuts the period back to the last active time, updates its rows to match, and
        // stops the timer.
        assertEquals(lastActive, p.getEndTimeInMillis());
        assertEquals(lastActive - p.getStartTimeInMillis(), (long) onEdt(() -> rowsWorkTime(p)));
        assertNull(onEdt(() -> frame.getCurrentPeriod()));
        assertFalse(frame.getWipTimer().isRunning());
        assertTrue(t.isDirty());
    }
}
