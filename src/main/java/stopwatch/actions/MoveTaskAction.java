package stopwatch.actions;

import com.jidesoft.grid.TreeTable;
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
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.ProjectEvent;

/**
 * Moves the task selected in the projects tree to another project of the same client. Enabled only
 * while a task row is selected.
 */
public class MoveTaskAction extends AbstractAction implements ListSelectionListener {

	private ApplicationFrame appFrame;
	private Task selectedTask;

	public MoveTaskAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("MoveTaskAction.name")); //$NON-NLS-1$
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Non-null when invoked through the enabled action, because valueChanged disables it
		// whenever no task is selected.
		Task task = selectedTask;
		Client client = task.getProject().getClient();

		// Every project of the client is listed, including the current one, which is preselected.
		// Picking it still removes and re-adds the task.
		Project[] projects = new Project[client.getProjectCount()];
		for (int i = 0; i < projects.length; i++) {
			projects[i] = client.getProject(i);
		}

		// Display the JOptionPane with all available projects listed in a dropdown
		final Project newProject = (Project) JOptionPane.showInputDialog(
				appFrame, 
				Messages.getString("MoveTaskAction.dialogMessage"), //$NON-NLS-1$
				Messages.getString("MoveTaskAction.dialogTitle"), //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE,
				null,
				projects,
				task.getProject()
				);
		
		// If user pressed cancel, just quit
		if (newProject == null) {
			return;
		}

		TreeTable projectsTreeTable = appFrame.getProjectsTreeTable();
		ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
		
		// Remove the task from the projects model
		projectsTreeTableModel.removeTask(task);

		// Remove the task from the old project
		Project oldProject = task.getProject();
		oldProject.removeTask(task);
		EventBus.publish(new ProjectEvent(oldProject));
		
		// Add the task to the new project
		newProject.addTask(task);
		projectsTreeTableModel.addTask(task);
		
		// Select the moved task in the tree
		ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForTask(task);
		projectsTreeTable.setSelectedRow(row);

		TreeTableModel timesheetTreeTableModel = appFrame.getTimesheetTreeTableModel();
		// Refreshed so the timesheet view reflects the task's new project.
		timesheetTreeTableModel.refresh();

		// Set the timesheet to being dirty
		appFrame.getTimesheet().setDirty(true);

		// Ensure the tray menu is up to date
		appFrame.getTrayPopup().refresh();

		EventBus.publish(new ProjectEvent(newProject));
	}

	public void updateEnabled() {
		if (selectedTask != null) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

		// Ensure the user has finished changing the selection
		if (e.getValueIsAdjusting()) {
			return;
		}

		// Cleared first, so an empty selection or a non-task row leaves the action disabled.
		selectedTask = null;

		int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
		if (selectedRow != -1) {
			ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow) appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			if (row.getUserObject() instanceof Task) {
				selectedTask = (Task) row.getUserObject();
			}
		}

		updateEnabled();
	}
}
