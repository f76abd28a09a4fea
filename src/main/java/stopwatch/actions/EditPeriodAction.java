/*
 * Edits the time period selected in the timesheet tree table through a modal PeriodDialog bound to
 * the period's task. valueChanged keeps selectedPeriod set only when the selected row holds a
 * Period, so task, project or empty selections disable the action. After a confirmed edit the
 * period is removed from and re-added to the tree table model and selected again. The timesheet is
 * then marked dirty and a PeriodEvent is published.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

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
import stopwatch.dialogs.PeriodDialog;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;

@SuppressWarnings("serial")
public class EditPeriodAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Period selectedPeriod;

    public EditPeriodAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("EditPeriodAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        // Starts disabled; actionPerformed calls selectedPeriod.getTask() and so needs a period to
        // be selected.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        Task task = selectedPeriod.getTask();
        String title = Messages.getString("EditPeriodAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("EditPeriodAction.dialogTitleMessage"); //$NON-NLS-1$
        PeriodDialog dialog = new PeriodDialog(appFrame, title, subTitle, task);
        dialog.setPeriod(selectedPeriod);
        dialog.setVisible(true);
        // Any result other than OK leaves the model, the selection and the dirty flag untouched.
        if(dialog.getDialogResult() != JOptionPane.OK_OPTION) {
            return;
        }
        TreeTable treeTable = appFrame.getTimesheetTreeTable();
        TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
        // Held in a local because clearing the selection below may run valueChanged, which resets
        // selectedPeriod to null.
        Period period = selectedPeriod;
        // Removing and then adding rebuilds the period's rows in the model from its edited values
        // instead of updating them in place.
        model.removePeriod(period);
        model.addPeriod(period);
        treeTable.clearSelection();
        List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
        // Selects the last of the rows the model returns for this period, so the edited period is
        // highlighted again after the rebuild.
        treeTable.setSelectedRow(periodRows.get(periodRows.size() - 1));
        appFrame.getTimesheet().setDirty(true);
        EventBus.publish(new PeriodEvent(period));
    }

    public void updateEnabled() {
        if(selectedPeriod != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        }
        // Reset first so that any selected row not holding a Period leaves the action disabled.
        selectedPeriod = null;
        int selectedRow = appFrame.getTimesheetTreeTable().getSelectedRow();
        if(selectedRow != -1) {
            TimesheetTreeTableModel.TreeTableRow row = (TimesheetTreeTableModel.TreeTableRow)appFrame.getTimesheetTreeTable().getRowAt(selectedRow);
            if(row.getUserObject() instanceof Period) {
                selectedPeriod = (Period)row.getUserObject();
            }
        }
        updateEnabled();
    }
}
