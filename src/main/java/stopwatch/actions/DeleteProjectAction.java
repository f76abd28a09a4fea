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
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.ClientEvent;

/**
 * Deletes the project selected in the projects tree table, with all its tasks and periods. The
 * action is enabled only while the selected row holds a Project.
 */
@SuppressWarnings("serial")
public class DeleteProjectAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Project selectedProject;

    public DeleteProjectAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("DeleteProjectAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Kept locally, since the removal below changes the selection and so selectedProject.
        Project project = selectedProject;
        String message = MessageFormat.format(Messages.getString("DeleteProjectAction.dialogMessage"), project.getName()); //$NON-NLS-1$
        String title = Messages.getString("DeleteProjectAction.dialogTitle"); //$NON-NLS-1$
        int option = JOptionPane.showConfirmDialog(appFrame, message, title, JOptionPane.YES_NO_OPTION);
        if(option != JOptionPane.YES_OPTION) {
            return;
        }

        // Every period of every task goes with the project
        List<Period> periods = new ArrayList<Period>();
        for(Iterator taskIter = project.taskIterator(); taskIter.hasNext(); ) {
            Task task = (Task)taskIter.next();
            for(Iterator periodIter = task.periodIterator(); periodIter.hasNext(); ) {
                periods.add((Period)periodIter.next());
            }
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

        // Remove the project from the projects model and from its client
        ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
        projectsTreeTableModel.removeProject(project);
        Client client = project.getClient();
        client.removeProject(project);

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
        // The client's totals no longer include the project
        EventBus.publish(new ClientEvent(client));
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
        // Reset first so that a selected row holding a Task or another object disables the action.
        selectedProject = null;
        int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
        if(selectedRow != -1) {
            ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
            if(row.getUserObject() instanceof Project) {
                selectedProject = (Project)row.getUserObject();
            }
        }
        updateEnabled();
    }
}
