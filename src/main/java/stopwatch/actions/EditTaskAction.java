/*
 * Edits the task selected in the projects tree table through a modal TaskDialog bound to the
 * task's project. valueChanged keeps selectedTask set only when the selected row's user object is
 * a Task, so the action is enabled for task rows only. After a confirmed edit the task's row in
 * the projects model is updated and the timesheet tree table and tray popup are refreshed. The
 * timesheet is then marked dirty and a TaskEvent is published.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.dialogs.TaskDialog;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;

@SuppressWarnings("serial")
public class EditTaskAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Task selectedTask;

    public EditTaskAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("EditTaskAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        // Starts disabled; actionPerformed calls selectedTask.getProject() and so needs a task to
        // be selected.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        String title = Messages.getString("EditTaskAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("EditTaskAction.dialogTitleMessage"); //$NON-NLS-1$
        TaskDialog dialog = new TaskDialog(appFrame, title, subTitle, selectedTask.getProject());
        dialog.setTask(selectedTask);
        dialog.setVisible(true);
        // Any result other than OK returns before any view is refreshed or the timesheet is marked
        // dirty.
        if(dialog.getDialogResult() != JOptionPane.OK_OPTION) {
            return;
        }

        // Update projects tree table model
        ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
        // Only the row holding this task is told that its values changed.
        ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForTask(selectedTask);
        row.rowUpdated();
            
        // Update timesheet tree table model
        TreeTableModel timesheetTreeTableModel = appFrame.getTimesheetTreeTableModel();
        timesheetTreeTableModel.refresh();
        
        // Mark dirty
        appFrame.getTimesheet().setDirty(true);
        
        appFrame.getTrayPopup().refresh();
        // Published last, once the models and the dirty flag reflect the edit.
        EventBus.publish(new TaskEvent(selectedTask));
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
        // Cleared first so that client or project rows in the same tree disable the action.
        selectedTask = null;
        int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
        if(selectedRow != -1) {
            // The same projects tree table feeds EditProjectAction, so each action keeps only the
            // user object type it handles.
            ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
            if(row.getUserObject() instanceof Task) {
                selectedTask = (Task)row.getUserObject();
            }
        }
        updateEnabled();
    }
}
