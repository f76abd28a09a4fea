package stopwatch.actions;

import com.jidesoft.grid.TableModelWrapperUtils;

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

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;

/**
 * Deletes the client selected in the clients table, with all its projects, tasks and periods. The
 * action stays disabled until a row is selected.
 */
@SuppressWarnings("serial")
public class DeleteClientAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Client selectedClient;

    public DeleteClientAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("DeleteClientAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Kept locally, since the removal below changes the selection and so selectedClient.
        Client client = selectedClient;
        String message = MessageFormat.format(Messages.getString("DeleteClientAction.dialogMessage"), client.getName()); //$NON-NLS-1$
        String title = Messages.getString("DeleteClientAction.dialogTitle"); //$NON-NLS-1$
        int option = JOptionPane.showConfirmDialog(appFrame, message, title, JOptionPane.YES_NO_OPTION);
        if(option != JOptionPane.YES_OPTION) {
            return;
        }

        // Every period of every task of every project goes with the client
        List<Period> periods = new ArrayList<Period>();
        for(Iterator projectIter = client.projectIterator(); projectIter.hasNext(); ) {
            Project project = (Project)projectIter.next();
            for(Iterator taskIter = project.taskIterator(); taskIter.hasNext(); ) {
                Task task = (Task)taskIter.next();
                for(Iterator periodIter = task.periodIterator(); periodIter.hasNext(); ) {
                    periods.add((Period)periodIter.next());
                }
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

        // Remove the client. Refreshing the clients table clears its selection, which empties the
        // projects tree.
        appFrame.getTimesheet().removeClient(client);
        appFrame.getClientsTableModel().fireTableDataChanged();

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
    }

    public void updateEnabled() {
        setEnabled(selectedClient != null);
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        }
        int row = appFrame.getClientsTable().getSelectedRow();
        if(row == -1) {
            selectedClient = null;
        } else {
            // Translate view row to actual row in case sort is applied
            int actualRow = TableModelWrapperUtils.getActualRowAt(appFrame.getClientsTable().getModel(), row);
            selectedClient = appFrame.getTimesheet().getClient(actualRow);
        }
        updateEnabled();
    }
}
