package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import stopwatch.ApplicationFrame;
import stopwatch.icons.IconResources;
import stopwatch.util.SwingUtils;

/**
 * Stops the running period. It writes no end time, so the period keeps the end last set by
 * WipTimerAction.
 */
public class StopWipTimerAction extends AbstractAction {

	private ApplicationFrame appFrame;

	public StopWipTimerAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("StopWipTimerAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("StopWipTimerAction.description")); //$NON-NLS-1$
		putValue(SMALL_ICON, IconResources.getIcon("media_stop_red_24.png")); //$NON-NLS-1$
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Stop the WIP timer
		appFrame.getWipTimer().stop();

		// The start timer may now become active since the user has just stopped a timer
		appFrame.getStartTimerAction().updateEnabled();

		// Set the current period to null, since there's no timer running.
		appFrame.setCurrentPeriod(null);

		
		// Disable the StopTimer action
		setEnabled(false);

		// Restores the idle tray icon and tooltip, on Windows only, mirroring StartWipTimerAction.
		if (SwingUtils.IS_OS_WINDOWS) {
			appFrame.getTrayIcon().setImage(((ImageIcon)IconResources.getIcon("stopwatch_16.png")).getImage()); //$NON-NLS-1$
			appFrame.getTrayIcon().setToolTip("Stopwatch"); //$NON-NLS-1$
		}

	}
}
