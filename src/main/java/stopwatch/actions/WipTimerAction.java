/*
 * Runs on each tick of the running timer: it moves the current period's end to now, marks the
 * timesheet dirty and publishes a PeriodEvent. If the day of month differs from that of the
 * previous end time, the period is removed from the timesheet model before the update and re-added
 * after it, so the model files it under the new day, and its last row is reselected. A current
 * period must be set.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.eventbus.PeriodEvent;

public class WipTimerAction extends AbstractAction {

	private ApplicationFrame appFrame;
	private Calendar cal = Calendar.getInstance();

	public WipTimerAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		TreeTable treeTable = appFrame.getTimesheetTreeTable();
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		Period period = appFrame.getCurrentPeriod();

		// Only the day of month is compared, so the 5th of one month and the 5th of the next count
		// as the same day.
		cal.setTimeInMillis(period.getEndTimeInMillis());
		int currentDate = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTimeInMillis(System.currentTimeMillis());

		// When the day has changed, re-add the period so the model places it under the new day
		if (currentDate != cal.get(Calendar.DAY_OF_MONTH)) {
			// different day
			treeTable.clearSelection();
			model.removePeriod(period);

			period.setEndTimeInMillis(System.currentTimeMillis());

			model.addPeriod(period);

			List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
			treeTable.setSelectedRow(periodRows.get(periodRows.size() - 1));

		} else {
			// same day
			period.setEndTimeInMillis(System.currentTimeMillis());
		}

		// Set the timesheet to being dirty
		appFrame.getTimesheet().setDirty(true);
		EventBus.publish(new PeriodEvent(period));
	}
}
