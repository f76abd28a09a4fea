package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.ProjectEvent;

/**
 * Deletes the task selected in the projects tree table, with all its periods. The action is
 * enabled only while the selected row holds a Task.
 */
@SuppressWarnings("serial")
public class DeleteTaskAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Task selectedTask;

    public DeleteTaskAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("DeleteTaskAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Kept locally, since the removal below changes the selection and so selectedTask.
        Task task = selectedTask;
        String message = MessageFormat.format(Messages.getString("DeleteTaskAction.dialogMessage"), task.getName()); //$NON-NLS-1$
        String title = Messages.getString("DeleteTaskAction.dialogTitle"); //$NON-NLS-1$
        int option = JOptionPane.showConfirmDialog(appFrame, message, title, JOptionPane.YES_NO_OPTION);
        if(option != JOptionPane.YES_OPTION) {
            return;
        }

        // Every period of the task goes with it
        List<Period> periods = new ArrayList<Period>();
        for(Iterator periodIter = task.periodIterator(); periodIter.hasNext(); ) {
            periods.add((Period)periodIter.next());
        }

        // If the running period goes, stop the timer first
        if(periods.contains(appFrame.getCurrentPeriod())) {
            appFrame.getStopTimerAction().actionPerformed(null);
        }

        // Update timesheet tree table model
        TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
        for(Period period : periods) {
            model.removePeriod(period);
        }

        // Remove the task from the projects model (which finds it through its project) and then
        // from the project
        ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
        projectsTreeTableModel.removeTask(task);
        Project project = task.getProject();
        project.removeTask(task);

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();

        // The projects model does not handle ProjectEvent, so the project row's totals are
        // repainted here; the event updates the client's row.
        ProjectsTreeTableModel.TreeTableRow projectRow = projectsTreeTableModel.getRowForProject(project);
        projectRow.rowUpdated();
        EventBus.publish(new ProjectEvent(project));
    }

    public void updateEnabled() {
        if(selectedTask != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        }
        // Reset first so that a selected row holding anything but a Task disables the action.
        selectedTask = null;
        int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
        if(selectedRow != -1) {
            ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
            if(row.getUserObject() instanceof Task) {
                selectedTask = (Task)row.getUserObject();
            }
        }
        updateEnabled();
    }
}
