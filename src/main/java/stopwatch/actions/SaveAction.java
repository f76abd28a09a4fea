/*
 * Saves the timesheet to the application data file. The enabled state follows license validity: it
 * is checked at construction and again each time a LicenseEvent is published on the event bus. A
 * save shows a busy cursor and a "Saving" status, hands the save task to Worker, shows any
 * exception in a dialog, then clears the status and cursor.
 */
package stopwatch.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.eventbus.StatusEvent;
import stopwatch.icons.IconResources;
import stopwatch.tasks.SaveTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SwingUtils;
import stopwatch.util.Worker;

public class SaveAction extends AbstractAction {

	private ApplicationFrame appFrame;

	public SaveAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("SaveAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("SaveAction.description")); //$NON-NLS-1$
		putValue(SMALL_ICON, IconResources.getIcon("disk_blue_24.png")); //$NON-NLS-1$
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		updateEnabled();
		// Registers the @EventSubscriber method with the event bus; without this, license changes
		// would not update the enabled state.
		AnnotationProcessor.process(this);
	}

	private void updateEnabled() {
		setEnabled(LicenseUtils.isValidLicense(new File(Application.getLicDataFilename())));
	}

	@EventSubscriber(eventClass = LicenseEvent.class)
	public void onEvent(LicenseEvent event) {
		updateEnabled();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		SwingUtils.showBusyCursor(appFrame);

		EventBus.publish(new StatusEvent("Saving")); //$NON-NLS-1$

		try {
			Worker.post(new SaveTimesheetTask(appFrame.getTimesheet(), new File(Application.getAppDataFilename())));
		} catch (Exception ex) {
			ExceptionDialog.showDialog(appFrame, ex);
		}

		// The status and cursor are reset after the catch, so they are also restored when a save
		// throws an Exception.
		EventBus.publish(new StatusEvent("")); //$NON-NLS-1$

		SwingUtils.hideBusyCursor(appFrame);
	}
}
