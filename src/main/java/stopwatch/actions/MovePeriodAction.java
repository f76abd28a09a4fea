package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;

/**
 * Moves the selected timesheet period to another task of the same project. Enabled only while a
 * period row is selected.
 */
public class MovePeriodAction extends AbstractAction implements ListSelectionListener {

	private ApplicationFrame appFrame;
	private Period selectedPeriod;

	public MovePeriodAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("MovePeriodAction.name")); //$NON-NLS-1$
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Non-null when invoked through the enabled action, because valueChanged disables it
		// whenever no period is selected.
		Period period = selectedPeriod;
		Project project = period.getTask().getProject();

		Task[] tasks = new Task[project.getTaskCount()];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = project.getTask(i);
		}

		// Display the JOptionPane with all tasks of the project listed in a dropdown
		final Task newTask = (Task) JOptionPane.showInputDialog(
				appFrame, 
				Messages.getString("MovePeriodAction.dialogMessage"), //$NON-NLS-1$
				Messages.getString("MovePeriodAction.dialogTitle"), //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE,
				null,
				tasks,
				period.getTask()
				);

		// If user pressed cancel, just quit
		if (newTask == null) {
			return;
		}

		// Get a reference to the Timesheet model
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();

		// If the period is the currently running period, stop the timer
		if(period == appFrame.getCurrentPeriod()) {
			// The timer is stopped first, so no WIP tick rewrites or re-adds the period while it
			// is being moved.
			appFrame.getStopTimerAction().actionPerformed(null);
		}

		// Remove the period from the model and the old task
		model.removePeriod(period);
		Task oldTask = period.getTask();
		oldTask.removePeriod(period);
		EventBus.publish(new TaskEvent(oldTask));
		
		// Add the period to the new task
		newTask.addPeriod(period);
		model.addPeriod(period);

		List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);

		// Select the last row (which will be the period being added) so it's
		// visible.
		appFrame.getTimesheetTreeTable().clearSelection();
		appFrame.getTimesheetTreeTable().setSelectedRow(periodRows.get(periodRows.size() - 1));

		// Set the timesheet to being dirty
		appFrame.getTimesheet().setDirty(true);

		// The new task's event is published last, after the model, selection and dirty flag are
		// all updated.
		EventBus.publish(new TaskEvent(newTask));
	}

	public void updateEnabled() {
		if (selectedPeriod != null) {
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

		// Cleared first, so an empty selection or a non-period row leaves the action disabled.
		selectedPeriod = null;

		int selectedRow = appFrame.getTimesheetTreeTable().getSelectedRow();
		if (selectedRow != -1) {
			TimesheetTreeTableModel.TreeTableRow row = (TimesheetTreeTableModel.TreeTableRow) appFrame.getTimesheetTreeTable().getRowAt(selectedRow);
			// Rows holding anything other than a Period leave the selection empty.
			if (row.getUserObject() instanceof Period) {
				selectedPeriod = (Period) row.getUserObject();
			}
		}

		updateEnabled();
	}
}
