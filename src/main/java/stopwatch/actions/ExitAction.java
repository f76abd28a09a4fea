/*
 * Closes the application, optionally saving the timesheet first and persisting table layouts and
 * window state to user preferences. actionPerformed prompts only when the timesheet is dirty and
 * the license data file holds a valid license; otherwise it goes straight to shutdown. Yes saves
 * through a SaveTimesheetTask on Worker and shuts down only if that save returns normally. No
 * shuts down without saving, and Cancel or closing the prompt returns. shutdown writes the
 * preferences, exports them to a backup file, removes the tray icon on Windows and ends the JVM.
 */
package stopwatch.actions;

import com.jidesoft.grid.TableUtils;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.SaveTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SwingUtils;
import stopwatch.util.Worker;

@SuppressWarnings("serial")
public class ExitAction extends AbstractAction {
    private ApplicationFrame appFrame;
    /**
     * Absolute node path, the same node IdleTimerAction reads its idle settings from.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch"); //$NON-NLS-1$

    public ExitAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("ExitAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
        // Alt+F4 is bound as this action's accelerator, so it goes through the same save prompt.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        // With no unsaved changes, or without a valid license, exit proceeds with no save prompt.
        if(appFrame.getTimesheet().isDirty() && LicenseUtils.isValidLicense(new File(Application.getLicDataFilename()))) {
            // Prompt user to save?
            int rc = JOptionPane.showConfirmDialog(appFrame, Messages.getString("ExitAction.dialogMessage"), Messages.getString("ExitAction.dialogTitle"), //$NON-NLS-1$ //$NON-NLS-2$
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // Closing the dialog returns CLOSED_OPTION, which cancels like Cancel.
            if(rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION) {
                // Cancel closing
                return;
            } else if(rc == JOptionPane.YES_OPTION) {
                // Save first
                SwingUtils.showBusyCursor(appFrame);
                // The busy cursor and status text are set before the save and cleared after it,
                // whether or not it threw.
                EventBus.publish(new StatusEvent("Saving"));
                try {
                    // A save failure is shown to the user, and exit is cancelled so no data is lost.
                    Worker.post(new SaveTimesheetTask(appFrame.getTimesheet(), new File(Application.getAppDataFilename())));
                } catch (Exception ex) {
                    ExceptionDialog.showDialog(appFrame, ex);
                    // rc doubles as the outcome flag: only a save that returns normally leaves it
                    // at YES_OPTION and reaches shutdown.
                    rc = JOptionPane.CANCEL_OPTION;
                }
                EventBus.publish(new StatusEvent(""));
                SwingUtils.hideBusyCursor(appFrame);
                if(rc == JOptionPane.YES_OPTION) {
                    shutdown();
                }
            } else {
                // Just shutdown now
                shutdown();
            }
        } else {
            // Just shutdown now
            shutdown();
        }
    }
    
    private void shutdown() {
        // The three tables' layouts are read by name from JIDE's TableUtils and stored as strings
        // under the Prefs keys.
        preferences.put(Prefs.clientsTablePrefs, TableUtils.getTablePreferenceByName(appFrame.getClientsTable()));
        preferences.put(Prefs.projectsTreeTablePrefs, TableUtils.getTablePreferenceByName(appFrame.getProjectsTreeTable()));
        preferences.put(Prefs.timesheetTreeTablePrefs, TableUtils.getTablePreferenceByName(appFrame.getTimesheetTreeTable()));
        preferences.putBoolean(Prefs.windowVisibleKey, appFrame.isVisible());
        preferences.putInt(Prefs.windowStateKey, appFrame.getExtendedState());
        // Runs after all the puts so the exported backup holds the values just written.
        backupPreferences();
        // Remove tray icon
        if(SwingUtils.IS_OS_WINDOWS) {
            TrayIcon trayIcon = appFrame.getTrayIcon();
            SystemTray.getSystemTray().remove(trayIcon);
        }
        System.exit(0);
    }
    
    private void backupPreferences() {
        try {
            FileOutputStream fos = new FileOutputStream(Application.prefsData);
            // Any exception while exporting is discarded, so shutdown continues even if the backup
            // file cannot be written.
            preferences.exportSubtree(fos);
            fos.close();
        } catch(Exception e) {}
    }
}
