package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.dialogs.TaskDialog;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;
import stopwatch.icons.IconResources;

/**
 * Adds a task to the project selected in the projects tree table, or to the project of the
 * selected task. The action is disabled while no row is selected.
 */
@SuppressWarnings("serial")
public class AddTaskAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Project selectedProject;

    public AddTaskAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("AddTaskAction.name")); //$NON-NLS-1$
        putValue(SHORT_DESCRIPTION, Messages.getString("AddTaskAction.description")); //$NON-NLS-1$
        putValue(SMALL_ICON, IconResources.getIcon("add_task_24.png")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        Project project = selectedProject;
        String title = Messages.getString("AddTaskAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("AddTaskAction.dialogTitleMessage"); //$NON-NLS-1$
        TaskDialog dialog = new TaskDialog(appFrame, title, subTitle, project);
        Task task = new Task();
        dialog.setTask(task);
        dialog.setVisible(true);
        // A cancelled dialog leaves the project as it was.
        if(dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
            return;
        }

        project.addTask(task);

        // Update projects tree table model and select the new task
        ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
        projectsTreeTableModel.addTask(task);
        ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForTask(task);
        appFrame.getProjectsTreeTable().setSelectedRow(row);

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        // The tray popup lists the tasks, so it is rebuilt to offer the new one.
        appFrame.getTrayPopup().refresh();
        EventBus.publish(new TaskEvent(task));
    }

    public void updateEnabled() {
        if(selectedProject != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        }
        // Reset first so that an empty selection disables the action.
        selectedProject = null;
        int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
        if(selectedRow != -1) {
            ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
            if(row.getUserObject() instanceof Project) {
                selectedProject = (Project)row.getUserObject();
            } else if(row.getUserObject() instanceof Task) {
                selectedProject = ((Task)row.getUserObject()).getProject();
            }
        }
        updateEnabled();
    }
}
