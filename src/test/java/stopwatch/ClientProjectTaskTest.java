/*
 * Drives the client, project and task actions of the shared frame through menu actions, the
 * clients table popup and their dialogs, and checks both the domain objects and what the tables
 * show. Before each test data() builds a fresh sample timesheet, puts it in the frame and selects
 * the first client, so the project tree holds that client's projects. Actions that open modal
 * dialogs are fired with later and the dialog is then fetched and answered; waitUntil polls for
 * the expected change, which may arrive after press returns.
 */
package stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.dialog.BannerPanel;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.GenericExpandableRow;

public class ClientProjectTaskTest extends GuiTestSupport {
    /**
     * From the sample: acme is client 0, web its project 0, design and build that project's tasks
     * 0 and 1.
     */
    private Timesheet ts;
    private Client acme;
    private Project web;
    private Task design;
    private Task build;

    @BeforeEach
    void data() throws Exception {
        // Setting the time to 9:00:00.000 today gives the sample periods a fixed time of day
        // whatever hour the test runs.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ts = sampleTimesheet(c.getTimeInMillis());
        acme = ts.getClient(0);
        web = acme.getProject(0);
        design = web.getTask(0);
        build = web.getTask(1);
        edt(() -> frame.setTimesheet(ts));
        // Selecting Acme fills the project tree, which the project and task actions work on.
        select(acme);
    }

    @Test
    public void addClient() throws Exception {
        JDialog d = open("Add Client...");
        edt(() -> name(d).setText("Gamma"));
        press(d, "OK");
        waitUntil(() -> ts.getClientCount() == 3);
        Client gamma = ts.getClient(2);
        assertEquals("Gamma", gamma.getName());
        // The new client is selected in the table and becomes the project tree's client.
        assertEquals("Gamma", onEdt(() -> frame.getClientsTable().getValueAt(frame.getClientsTable().getSelectedRow(), 0)));
        assertEquals(3, (int) onEdt(() -> frame.getClientsTable().getRowCount()));
        assertSame(gamma, frame.getProjectsTreeTableModel().getClient());
        assertTrue(ts.isDirty());
    }

    @Test
    public void editClientAsksAboutProjectsBilling() throws Exception {
        // Yes writes the client's old billing into its projects: Web is set billable at 60 per
        // hour, so its cost stays 105 though Acme now charges 120.
        editAcmeRate(() -> action("Edit Client...").actionPerformed(null), "Yes");
        assertEquals(120.0, acme.getHourlyRate());
        assertEquals(Boolean.TRUE, web.getBillable());
        assertEquals(60.0, web.getHourlyRate());
        assertEquals(105.0, web.getCost());

        // data() resets the fixture, then the same editor is opened by a two-click mouse event on
        // the selected client's first cell instead of the menu.
        data();
        editAcmeRate(() -> {
            int row = frame.getClientsTable().getSelectedRow();
            Rectangle r = frame.getClientsTable().getCellRect(row, 0, true);
            frame.getClientsTable().dispatchEvent(new MouseEvent(frame.getClientsTable(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
        }, "No");
        // No leaves Web inheriting, so billable stays null and its 1.75 hours (105 at 60) now cost
        // 1.75 × 120 = 210, which column 2 of the clients table also shows.
        assertNull(web.getBillable());
        assertEquals(210.0, web.getCost());
        assertEquals(210.0, (Double) onEdt(() -> frame.getClientsTable().getValueAt(0, 2)));
    }

    @Test
    public void deleteClient() throws Exception {
        Client beta = ts.getClient(1);
        Period write = beta.getProject(0).getTask(0).getPeriod(0);
        select(beta);
        later(() -> popupItem("Delete Client").doClick());
        // No keeps everything: Beta's period is still in the timesheet tree and the sheet stays
        // clean.
        press(dialog(), "No");
        assertTrue(onEdt(() -> inTree(write)));
        assertEquals(2, ts.getClientCount());
        assertFalse(ts.isDirty());

        later(() -> popupItem("Delete Client").doClick());
        press(dialog(), "Yes");
        waitUntil(() -> ts.getClientCount() == 1);
        assertSame(acme, ts.getClient(0));
        // Only Beta's periods leave the timesheet tree; Acme's Design period stays.
        assertFalse(onEdt(() -> inTree(write)));
        assertTrue(onEdt(() -> inTree(design.getPeriod(0))));
        assertEquals(1, (int) onEdt(() -> frame.getClientsTable().getRowCount()));
        assertTrue(ts.isDirty());
    }

    @Test
    public void addEditDeleteProject() throws Exception {
        JDialog d = open("Add Project...");
        edt(() -> name(d).setText("App"));
        press(d, "OK");
        waitUntil(() -> acme.getProjectCount() == 2);
        Project app = acme.getProject(1);
        assertEquals("App", app.getName());
        // The new project is selected in the project tree.
        assertSame(app, onEdt(this::selectedInTree));
        assertTrue(ts.isDirty());

        JDialog e = open("Edit Project...");
        edt(() -> name(e).setText("Mobile"));
        press(e, "OK");
        waitUntil(() -> "Mobile".equals(app.getName()));
        assertEquals("Mobile", onEdt(() -> frame.getProjectsTreeTable().getValueAt(frame.getProjectsTreeTable().getSelectedRow(), 0).toString()));

        select(web);
        later(() -> action("Delete Project").actionPerformed(null));
        press(dialog(), "Yes");
        waitUntil(() -> acme.getProjectCount() == 1);
        assertSame(app, acme.getProject(0));
        // Deleting Web removes its tree row and the periods of both its tasks, and Acme's cost
        // falls to 0 since Web held all its time.
        assertNull(frame.getProjectsTreeTableModel().getRowForProject(web));
        assertFalse(onEdt(() -> inTree(design.getPeriod(0)) || inTree(build.getPeriod(0))));
        assertEquals(0.0, (Double) onEdt(() -> frame.getClientsTable().getValueAt(0, 2)));
    }

    @Test
    public void addEditMoveDeleteTask() throws Exception {
        // A second project is added before the frame is given the sheet again, so Move Task has a
        // target; Acme and Web are then selected again.
        Project app = project(acme, "App");
        edt(() -> frame.setTimesheet(ts));
        select(acme);
        select(web);
        JDialog d = open("Add Task...");
        edt(() -> name(d).setText("Test"));
        press(d, "OK");
        waitUntil(() -> web.getTaskCount() == 3);
        Task test = web.getTask(2);
        assertEquals("Test", test.getName());
        assertSame(test, onEdt(this::selectedInTree));
        assertTrue(ts.isDirty());

        JDialog e = open("Edit Task...");
        edt(() -> name(e).setText("QA"));
        press(e, "OK");
        waitUntil(() -> "QA".equals(test.getName()));

        select(design);
        JDialog m = open("Move Task...");
        // The first combo box in the dialog picks the target project.
        edt(() -> all(m, JComboBox.class).get(0).setSelectedItem(app));
        press(m, "OK");
        // Waiting on getProject checks the task's parent link is updated, not only the project
        // lists.
        waitUntil(() -> design.getProject() == app);
        assertEquals(2, web.getTaskCount());
        assertSame(design, app.getTask(0));
        // The tree follows the move: Design sits under App and not Web, and stays selected.
        assertNotNull(frame.getProjectsTreeTableModel().getRowForProject(app).findChild(design));
        assertNull(frame.getProjectsTreeTableModel().getRowForProject(web).findChild(design));
        assertSame(design, onEdt(this::selectedInTree));

        select(build);
        later(() -> action("Delete Task").actionPerformed(null));
        press(dialog(), "Yes");
        waitUntil(() -> web.getTaskCount() == 1);
        assertFalse(onEdt(() -> inTree(build.getPeriod(0))));
        assertNull(frame.getProjectsTreeTableModel().getRowForProject(web).findChild(build));
        // Web cost 105 with Design at 45, so Build held 60; with Build deleted and Design moved to
        // App, still under Acme, Acme's cost is 45.
        assertEquals(45.0, (Double) onEdt(() -> frame.getClientsTable().getValueAt(0, 2)));
    }

    @Test
    public void dialogsRefuseEmptyAndTakenNames() throws Exception {
        JDialog c = open("Edit Client...");
        // A blank name is refused like an empty one, and a client's own name is accepted while
        // editing it.
        assertEquals("Enter a name for the client.", reason(c, " "));
        assertEquals("Another client already has this name.", reason(c, "Beta"));
        assertNull(reason(c, "Acme"));
        press(c, "Cancel");

        JDialog p = open("Add Project...");
        assertEquals("Enter a name for the project.", reason(p, ""));
        // Project names must be unique within the client, just as task names are within the
        // project.
        assertEquals("The client already has a project with this name.", reason(p, "Web"));
        assertNull(reason(p, "Docs"));
        press(p, "Cancel");

        select(web);
        JDialog t = open("Add Task...");
        assertEquals("Enter a name for the task.", reason(t, ""));
        assertEquals("The project already has a task with this name.", reason(t, "Design"));
        assertNull(reason(t, "Write"));
        press(t, "Cancel");
        // Cancelling each dialog leaves the counts as they were and the sheet clean.
        assertEquals(2, (int) onEdt(() -> web.getTaskCount()));
        assertEquals(1, acme.getProjectCount());
        assertFalse(ts.isDirty());
    }

    @Test
    public void overrideBoxStoresTypedValuesOrInherits() throws Exception {
        select(web);
        // Checking the override box stores the typed values on the project; clearing it sets
        // billable back to null and the getters return the client's rate 60 and increment 15.
        override("Edit Project...", true);
        assertEquals(Boolean.FALSE, web.getBillable());
        assertEquals(90.0, web.getHourlyRate());
        assertEquals(30, web.getBillingIncrement());
        override("Edit Project...", false);
        assertNull(web.getBillable());
        assertEquals(60.0, web.getHourlyRate());
        assertEquals(15, web.getBillingIncrement());

        select(design);
        override("Edit Task...", true);
        assertEquals(Boolean.FALSE, design.getBillable());
        assertEquals(90.0, design.getHourlyRate());
        assertEquals(30, design.getBillingIncrement());
        override("Edit Task...", false);
        assertNull(design.getBillable());
        assertEquals(60.0, design.getHourlyRate());
        // Inheriting again, Design is back to 45 at 60 per hour.
        assertEquals(45.0, design.getCost());
    }

    @Test
    public void deletingTheTimedTaskStopsTheTimer() throws Exception {
        // Starting the timer on Design creates a running period already shown in the timesheet
        // tree; deleting the task must stop the timer, clear the current period and leave no rows
        // for it.
        select(design);
        edt(() -> frame.getStartTimerAction().actionPerformed(null));
        Period running = frame.getCurrentPeriod();
        assertSame(design, running.getTask());
        assertTrue(frame.getWipTimer().isRunning());
        assertTrue(onEdt(() -> inTree(running)));

        later(() -> action("Delete Task").actionPerformed(null));
        press(dialog(), "Yes");
        waitUntil(() -> web.getTaskCount() == 1);
        assertFalse(frame.getWipTimer().isRunning());
        assertNull(frame.getCurrentPeriod());
        assertFalse(onEdt(() -> inTree(running)));
        assertNull(frame.getTimesheetTreeTableModel().getTreeTableRows(running));
    }

    /**
     * Opens the client editor with opener, sets the first formatted field, which the callers read
     * back as the hourly rate, to 120, confirms, answers the follow-up question and waits for the
     * sheet to turn dirty.
     */
    private void editAcmeRate(EdtRunnable opener, String answer) throws Exception {
        later(opener);
        JDialog d = dialog();
        edt(() -> all(d, JFormattedTextField.class).get(0).setValue(120.0));
        press(d, "OK");
        press(dialog(), answer);
        waitUntil(() -> ts.isDirty());
    }

    /**
     * Uses doClick so the box's listeners run as for a user click; when set, the second box is
     * cleared and 90 and 30 are typed, which the test reads back as billable false, rate 90 and
     * increment 30.
     */
    private void override(String edit, boolean set) throws Exception {
        JDialog d = open(edit);
        edt(() -> {
            JCheckBox box = all(d, JCheckBox.class).get(0);
            if (box.isSelected() != set) {
                box.doClick();
            }
            if (set) {
                all(d, JCheckBox.class).get(1).setSelected(false);
                all(d, JFormattedTextField.class).get(0).setValue(90.0);
                all(d, JSpinner.class).get(0).setValue(30);
            }
        });
        press(d, "OK");
        waitUntil(() -> !d.isShowing());
    }

    /**
     * Returns null when OK is enabled, meaning the name is accepted, or else the banner subtitle
     * trimmed.
     */
    private String reason(JDialog d, String name) throws Exception {
        return onEdt(() -> {
            name(d).setText(name);
            if (find(d, JButton.class, "OK").isEnabled()) {
                return null;
            }
            return all(d, BannerPanel.class).get(0).getSubtitle().trim();
        });
    }

    private JDialog open(String menuText) throws Exception {
        later(() -> action(menuText).actionPerformed(null));
        return dialog();
    }

    /**
     * The first text field in each of these dialogs is the name.
     */
    private static JTextField name(JDialog d) {
        return all(d, JTextField.class).get(0);
    }

    /**
     * Searches every top-level menu for an item with exactly this text and returns its Action so
     * tests can fire it directly; getItem gives null for separators, hence the check.
     */
    private static Action action(String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && text.equals(item.getText())) {
                    return item.getAction();
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * The popup menu is the first one found inside the clients table.
     */
    private static JMenuItem popupItem(String text) {
        return find(all(frame.getClientsTable(), JPopupMenu.class).get(0), JMenuItem.class, text);
    }

    /**
     * Clients are selected by their index in the timesheet, projects and tasks by their row in the
     * project tree model.
     */
    private void select(Object o) throws Exception {
        edt(() -> {
            if (o instanceof Client) {
                int row = ts.indexOf((Client) o);
                frame.getClientsTable().setRowSelectionInterval(row, row);
            } else {
                ProjectsTreeTableModel m = frame.getProjectsTreeTableModel();
                frame.getProjectsTreeTable().setSelectedRow(o instanceof Project ? m.getRowForProject((Project) o) : m.getRowForTask((Task) o));
            }
        });
    }

    private Object selectedInTree() {
        int row = frame.getProjectsTreeTable().getSelectedRow();
        return ((GenericExpandableRow) frame.getProjectsTreeTable().getRowAt(row)).getUserObject();
    }

    /**
     * Matches by identity, so an equal but different period does not count.
     */
    private static boolean inTree(Period period) {
        for (Object row : frame.getTimesheetTreeTableModel().getRows(true)) {
            if (((GenericExpandableRow) row).getUserObject() == period) {
                return true;
            }
        }
        return false;
    }
}
