/*
 * Edits the project selected in the projects tree table through a modal ProjectDialog bound to the
 * project's client. valueChanged stores the selected row's user object only when it is a Project,
 * which enables the action. A confirmed edit updates the project's row in the projects model and
 * refreshes the timesheet tree table. It then marks the timesheet dirty, refreshes the tray popup
 * and publishes a ProjectEvent, in that order.
 */
package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TreeTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.dialogs.ProjectDialog;
import stopwatch.domain.Project;
import stopwatch.eventbus.ProjectEvent;

@SuppressWarnings("serial")
public class EditProjectAction extends AbstractAction implements ListSelectionListener {
    private ApplicationFrame appFrame;
    private Project selectedProject;

    public EditProjectAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("EditProjectAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        // Disabled until a project row is selected, since actionPerformed needs selectedProject's
        // client to build the dialog.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        String title = Messages.getString("EditProjectAction.dialogTitleText"); //$NON-NLS-1$
        String subTitle = Messages.getString("EditProjectAction.dialogTitleMessage"); //$NON-NLS-1$
        ProjectDialog dialog = new ProjectDialog(appFrame, title, subTitle, selectedProject.getClient());
        dialog.setProject(selectedProject);
        dialog.setVisible(true);
        // A cancelled dialog leaves nothing refreshed or marked dirty.
        if(dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
            return;
        }

        // Update projects tree table model
        ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
        // The model finds the row holding this project, and rowUpdated signals that this row's
        // values changed.
        ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForProject(selectedProject);
        row.rowUpdated();

        // Update timesheet tree table model
        TreeTableModel timesheetTreeTableModel = appFrame.getTimesheetTreeTableModel();
        // The timesheet model is refreshed as a whole, unlike the single-row update above.
        timesheetTreeTableModel.refresh();

        // Mark dirty
        appFrame.getTimesheet().setDirty(true);

        appFrame.getTrayPopup().refresh();
        // Published after the views and the dirty flag already reflect the edit.
        EventBus.publish(new ProjectEvent(selectedProject));
    }

    public void updateEnabled() {
        if(selectedProject != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        }
        // Reset before reading the selection, so client or task rows, or no row at all, leave the
        // action disabled.
        selectedProject = null;
        int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
        if(selectedRow != -1) {
            // The selected row is cast to the projects model's row type to reach the domain object
            // it carries.
            ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
            if(row.getUserObject() instanceof Project) {
                selectedProject = (Project)row.getUserObject();
            }
        }
        updateEnabled();
    }
}
