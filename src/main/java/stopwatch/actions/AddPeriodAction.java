package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.dialogs.PeriodDialog;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.icons.IconResources;

/**
 * Adds a period to the task selected in the projects tree table. The dialog opens on a period from
 * now to now. The action is enabled only while the selected row holds a Task.
 */
@SuppressWarnings("serial")
public class AddPeriodAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Task selectedTask;

    public AddPeriodAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("AddPeriodAction.name")); //$NON-NLS-1$
        putValue(SHORT_DESCRIPTION, Messages.getString("AddPeriodAction.description")); //$NON-NLS-1$
        putValue(SMALL_ICON, IconResources.getIcon("add_period_24.png")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        Task task = selectedTask;
        String title = Messages.getString("AddPeriodAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("AddPeriodAction.dialogTitleMessage"); //$NON-NLS-1$
        PeriodDialog dialog = new PeriodDialog(appFrame, title, subTitle, task);
        // Remove millis, as StartWipTimerAction does
        long currentTimeInMillis = (System.currentTimeMillis() / 1000) * 1000;
        Period period = new Period(currentTimeInMillis, currentTimeInMillis);
        dialog.setPeriod(period);
        dialog.setVisible(true);
        // A cancelled dialog leaves the task as it was.
        if(dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
            return;
        }

        task.addPeriod(period);

        // Update timesheet tree table model and select the new period
        TreeTable treeTable = appFrame.getTimesheetTreeTable();
        TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
        model.addPeriod(period);
        treeTable.clearSelection();
        List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
        // A period spanning several days has a row per day; the last one is selected.
        treeTable.setSelectedRow(periodRows.get(periodRows.size() - 1));

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
        EventBus.publish(new PeriodEvent(period));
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
