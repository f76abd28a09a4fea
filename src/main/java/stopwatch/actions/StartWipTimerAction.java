package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.icons.IconResources;
import stopwatch.util.GenericExpandableRow;
import stopwatch.util.SwingUtils;

/**
 * Starts timing the task selected in the projects tree. It adds a zero-length period at the
 * current second and starts the WIP timer.
 */
public class StartWipTimerAction extends AbstractAction implements ListSelectionListener {

	private ApplicationFrame appFrame;
	private Task selectedTask;


	public StartWipTimerAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("StartWipTimerAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("StartWipTimerAction.description")); //$NON-NLS-1$
		putValue(SMALL_ICON, IconResources.getIcon("media_play_green_24.png")); //$NON-NLS-1$
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		setEnabled(false);
	}


	@Override
	public void actionPerformed(ActionEvent e) {

		// If a timer is already running, stop it
		if (appFrame.getStopTimerAction().isEnabled()) {
			// Only one period runs at a time. The stop action's enabled state serves as the "timer
			// running" flag.
			appFrame.getStopTimerAction().actionPerformed(null);
		}

		// Get a reference to the models etc
		Task task = selectedTask;
		TreeTable treeTable = appFrame.getTimesheetTreeTable();
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		
		// Create a period for the current time
		long currentTimeInMillis = System.currentTimeMillis();
		// Remove millis
		currentTimeInMillis = (currentTimeInMillis / 1000) * 1000;
		// Start equals end, so the period has zero length until WipTimerAction moves its end
		// forward.
		Period period = new Period(currentTimeInMillis, currentTimeInMillis);
		task.addPeriod(period);
		
		treeTable.clearSelection();
		model.addPeriod(period);
		List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
		
		appFrame.getTimesheetTreeTable().setSelectedRow(periodRows.get(periodRows.size() - 1));
				
		// Set this as the current period
		appFrame.setCurrentPeriod(period);

		// Start the WIP timer
		appFrame.getWipTimer().start();

		// The stop timer now becomes enabled since the user has just started a timer
		appFrame.getStopTimerAction().setEnabled(true);
		// Stays disabled while the timer runs. StopWipTimerAction re-enables it through
		// updateEnabled.
		setEnabled(false);
		
		
		// The tray icon and tooltip are changed only on Windows.
		if (SwingUtils.IS_OS_WINDOWS) {
			appFrame.getTrayIcon().setImage(((ImageIcon) IconResources.getIcon("stopwatch_run_16.png")).getImage()); //$NON-NLS-1$
			
			// Set the tray tooltip
			Client client = task.getProject().getClient();
			Project project = task.getProject();
			appFrame.getTrayIcon().setToolTip(client.getName() + " / " + project.getName() + " / " + task.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

	}

	public void updateEnabled() {
		if (selectedTask == null) {
			setEnabled(false);
		} else {
			setEnabled(true);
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
			GenericExpandableRow row = (GenericExpandableRow) appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			if (row.getUserObject() instanceof Task) {
				selectedTask = (Task) row.getUserObject();
			}
		}

		updateEnabled();
	}
}
