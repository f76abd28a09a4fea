/*
 * Replaces the current timesheet with one loaded from an XML file the user chooses, after a
 * confirmation warning. The load runs as a LoadTimesheetTask through Worker under a wait cursor
 * and a "Loading data" status. The result is handed to the frame with setTimesheet.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.LoadTimesheetTask;
import stopwatch.util.SimpleFilter;
import stopwatch.util.SwingUtils;
import stopwatch.util.Worker;

@SuppressWarnings("serial")
public class ImportAction extends AbstractAction {
    private ApplicationFrame appFrame;
    private JFileChooser fileChooser;

    public ImportAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("ImportAction.name")); //$NON-NLS-1$
        putValue(SHORT_DESCRIPTION, Messages.getString("ImportAction.description")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
    }

    public void actionPerformed(ActionEvent e) {
        int rc = JOptionPane.showConfirmDialog(appFrame, "Importing data will replace your current timesheet data. Continue?", "Warning",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer but Yes, including closing the warning, aborts before the file chooser opens.
        if(rc != JOptionPane.YES_OPTION) {
            return;
        }
        // Created once and reused, so later imports reuse the same chooser and its .xml filter.
        if(fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new SimpleFilter((short) 0, ".xml", "Stopwatch data files (*.xml)"));
        }
        if(fileChooser.showOpenDialog(appFrame) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            SwingUtils.showWaitCursor(appFrame);
            EventBus.publish(new StatusEvent("Loading data"));

            try {
                Timesheet timesheet = (Timesheet)Worker.post(new LoadTimesheetTask(file));
                // Marked dirty because the imported data exists only in memory until saved, and
                // ExitAction offers to save only a dirty timesheet.
                timesheet.setDirty(true);
                appFrame.setTimesheet(timesheet);
            } catch (Exception ex) {
                // On failure the current timesheet stays in place; the cursor and status are reset
                // below either way.
                ExceptionDialog.showDialog(appFrame, ex);
            }

            EventBus.publish(new StatusEvent(""));
            SwingUtils.hideWaitCursor(appFrame);
        }
    }
}
