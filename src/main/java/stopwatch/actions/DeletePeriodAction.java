package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;

/**
 * Deletes every period selected in the timesheet tree table. The action is enabled only while at
 * least one selected row holds a Period.
 */
@SuppressWarnings("serial")
public class DeletePeriodAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private List<Period> selectedPeriods = new ArrayList<Period>();

    public DeletePeriodAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("DeletePeriodAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Kept locally: valueChanged replaces the list while rows are removed below.
        List<Period> periods = selectedPeriods;
        String message = Messages.getString("DeletePeriodAction.dialogMessage"); //$NON-NLS-1$
        String title = Messages.getString("DeletePeriodAction.dialogTitle"); //$NON-NLS-1$
        int option = JOptionPane.showConfirmDialog(appFrame, message, title, JOptionPane.YES_NO_OPTION);
        if(option != JOptionPane.YES_OPTION) {
            return;
        }

        // If the running period goes, stop the timer first
        if(periods.contains(appFrame.getCurrentPeriod())) {
            appFrame.getStopTimerAction().actionPerformed(null);
        }

        // Remove the periods from the model and their tasks
        TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
        List<Task> tasks = new ArrayList<Task>();
        for(Period period : periods) {
            model.removePeriod(period);
            Task task = period.getTask();
            task.removePeriod(period);
            if(!tasks.contains(task)) {
                tasks.add(task);
            }
        }

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
        // Each task's event updates its totals up to the project and client rows
        for(Task task : tasks) {
            EventBus.publish(new TaskEvent(task));
        }
    }

    public void updateEnabled() {
        setEnabled(!selectedPeriods.isEmpty());
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        }
        // A new list each time, so a list handed to actionPerformed is never changed underneath it.
        // A period spanning several days has several rows but is collected once.
        List<Period> periods = new ArrayList<Period>();
        int[] selectedRows = appFrame.getTimesheetTreeTable().getSelectedRows();
        for(int i = 0; i < selectedRows.length; i++) {
            TimesheetTreeTableModel.TreeTableRow row = (TimesheetTreeTableModel.TreeTableRow)appFrame.getTimesheetTreeTable().getRowAt(selectedRows[i]);
            if(row.getUserObject() instanceof Period && !periods.contains(row.getUserObject())) {
                periods.add((Period)row.getUserObject());
            }
        }
        selectedPeriods = periods;
        updateEnabled();
    }
}
