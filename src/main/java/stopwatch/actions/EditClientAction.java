/*
 * Edits the client selected in the clients table through a modal ClientDialog, then pushes the
 * change to the clients table, the projects tree table, the timesheet tree table and the tray
 * popup. valueChanged tracks the selection, translating the sorted view row into a timesheet
 * index, and keeps the action enabled only while a client is selected. actionPerformed depends on
 * that selection. It compares the billing settings before and after the dialog, and can copy the
 * old settings onto projects that inherit them. It then marks the timesheet dirty.
 */
package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TreeTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import stopwatch.ApplicationFrame;
import stopwatch.ClientsTableModel;
import stopwatch.dialogs.ClientDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.domain.Timesheet;

@SuppressWarnings("serial")
public class EditClientAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Client selectedClient;

    public EditClientAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("EditClientAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        // Disabled until valueChanged reports a selected client, because actionPerformed reads
        // selectedClient without a null check.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String title = Messages.getString("EditClientAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("EditClientAction.dialogTitleMessage"); //$NON-NLS-1$
        Timesheet timesheet = appFrame.getTimesheet();
        ClientDialog dialog = new ClientDialog(appFrame, title, subTitle, timesheet);
        // The dialog's edits are read back from selectedClient itself, so the three old billing
        // values must be captured before it is shown or no change could be detected.
        boolean oldBillable = selectedClient.isBillable();
        double oldHourlyRate = selectedClient.getHourlyRate();
        int oldBillingIncrement = selectedClient.getBillingIncrement();

        dialog.setClient(selectedClient);
        dialog.setVisible(true);
        // A cancelled dialog leaves nothing refreshed or marked dirty.
        if(dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
            return;
        }

        // Ask if user wants to use previous billing settings
        if((selectedClient.getProjectCount() != 0)
                && ((selectedClient.isBillable() != oldBillable) || (selectedClient.getHourlyRate() != oldHourlyRate) || (selectedClient
                        .getBillingIncrement() != oldBillingIncrement))) {
            // The prompt appears only when the client has projects and its billable flag, rate or
            // increment differs. For example, a rate change from 50 to 60 on a client with two
            // projects triggers it, while the same change on a client with no projects goes
            // straight to the refresh.
            String message = "<html>The billing settings for this client have been changed." +
                    "<br/>Do you want existing projects to retain old billing settings? " +
                    "<p><p>Yes will leave all project costs unchanged." +
                    "<p>No will recalc all projects that use the client's billing settings." +
                    "<p><p></html>";
            int option = JOptionPane.showConfirmDialog(appFrame, message,
                    "Stopwatch", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if(option == JOptionPane.YES_OPTION) {
                // Loop past all projects, retain old billing data
                Iterator projectIter = selectedClient.projectIterator();
                while(projectIter.hasNext()) {
                    Project project = (Project)projectIter.next();
                    // A null billable flag marks a project that takes its billing from the client.
                    // Copying the old values onto it, such as rate 50 after the client moved to
                    // 60, keeps its cost as before, while projects with their own settings are not
                    // touched.
                    if(project.getBillable() == null) {
                        project.setBillable(oldBillable);
                        project.setHourlyRate(oldHourlyRate);
                        project.setBillingIncrement(oldBillingIncrement);
                    }
                }
            }
            // Repainted after either answer, since on No the inheriting projects now use the
            // client's new settings.
            appFrame.getProjectsTreeTable().repaint();
        }
        // Update clients table
        int actualRow = timesheet.indexOf(selectedClient);
        ClientsTableModel clientsTableModel = appFrame.getClientsTableModel();
        // timesheet.indexOf gives the same model row index that valueChanged resolves through
        // getClient, not the sorted view row.
        clientsTableModel.fireTableRowsUpdated(actualRow, actualRow);

        // Update timesheet treetable
        TreeTableModel model = appFrame.getTimesheetTreeTableModel();
        model.refresh();
        // Mark dirty
        appFrame.getTimesheet().setDirty(true);
        appFrame.getTrayPopup().refresh();
    }

    public void updateEnabled() {
        setEnabled(selectedClient != null);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events fired while a selection is still being adjusted are skipped, so only
        // the final selection is read.
        if(e.getValueIsAdjusting()) {
            return;
        }
        int row = appFrame.getClientsTable().getSelectedRow();
        // -1 means nothing is selected, which clears the client and disables the action.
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
