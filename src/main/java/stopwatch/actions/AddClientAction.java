package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ClientsTableModel;
import stopwatch.dialogs.ClientDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.ClientEvent;

/**
 * Adds a client to the timesheet. The action is always enabled.
 */
@SuppressWarnings("serial")
public class AddClientAction extends AbstractAction {
    private ApplicationFrame appFrame;

    public AddClientAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("AddClientAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
    }

    public void actionPerformed(ActionEvent e) {
        String title = Messages.getString("AddClientAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("AddClientAction.dialogTitleMessage"); //$NON-NLS-1$
        Timesheet timesheet = appFrame.getTimesheet();
        ClientDialog dialog = new ClientDialog(appFrame, title, subTitle, timesheet);
        Client client = new Client();
        dialog.setClient(client);
        dialog.setVisible(true);
        // A cancelled dialog leaves the timesheet as it was.
        if(dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
            return;
        }

        timesheet.addClient(client);

        // Update clients table
        int actualRow = timesheet.indexOf(client);
        ClientsTableModel clientsTableModel = appFrame.getClientsTableModel();
        clientsTableModel.fireTableRowsInserted(actualRow, actualRow);

        // Select the new client. Its view row differs from the model row when the table is sorted,
        // and is -1 when the filter hides it. Selecting it shows its (empty) projects.
        int row = TableModelWrapperUtils.getRowAt(appFrame.getClientsTable().getModel(), actualRow);
        if(row != -1) {
            appFrame.getClientsTable().setRowSelectionInterval(row, row);
        }

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
        EventBus.publish(new ClientEvent(client));
    }
}
