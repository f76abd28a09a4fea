package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.SaveTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.Worker;

/**
 * Unattended save. It does nothing when nothing changed or the license is invalid, whereas
 * SaveAction is disabled in that case. It has no name or icon.
 */
public class SaveTimerAction extends AbstractAction {

	private ApplicationFrame appFrame;

	public SaveTimerAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// If there are no changes to the timesheet, don't do anything
		if (!appFrame.getTimesheet().isDirty()) {
			return;
		}

		// If the user doesn't have a valid license don't try and save
		if (!LicenseUtils.isValidLicense(new File(Application.getLicDataFilename()))) {
			return;
		}

		// Show a status update
		EventBus.publish(new StatusEvent("Saving")); //$NON-NLS-1$

		// Save the timesheet
		try {
			// Same save path as SaveAction, but without a busy cursor.
			Worker.post(new SaveTimesheetTask(appFrame.getTimesheet(), new File(Application.getAppDataFilename())));
		} catch (Exception e1) {
			ExceptionDialog.showDialog(appFrame, e1);
		}

		// Clear status update
		EventBus.publish(new StatusEvent("")); //$NON-NLS-1$
	}
}
