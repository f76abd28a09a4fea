package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.dialogs.ProjectDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.eventbus.ProjectEvent;
import stopwatch.icons.IconResources;

/**
 * Adds a project to the client selected in the clients table. The action stays disabled until a
 * client is selected.
 */
@SuppressWarnings("serial")
public class AddProjectAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Client selectedClient;

    public AddProjectAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("AddProjectAction.name")); //$NON-NLS-1$
        putValue(SHORT_DESCRIPTION, Messages.getString("AddProjectAction.description")); //$NON-NLS-1$
        putValue(SMALL_ICON, IconResources.getIcon("add_project_24.png")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        Client client = selectedClient;
        String title = Messages.getString("AddProjectAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("AddProjectAction.dialogTitleMessage"); //$NON-NLS-1$
        ProjectDialog dialog = new ProjectDialog(appFrame, title, subTitle, client);
        Project project = new Project();
        dialog.setProject(project);
        dialog.setVisible(true);
        // A cancelled dialog leaves the client as it was.
        if(dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
            return;
        }

        client.addProject(project);

        // The projects tree shows the selected client, so the new project gets a row there.
        ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
        projectsTreeTableModel.addProject(project);
        ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForProject(project);
        appFrame.getProjectsTreeTable().setSelectedRow(row);

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
        EventBus.publish(new ProjectEvent(project));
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
