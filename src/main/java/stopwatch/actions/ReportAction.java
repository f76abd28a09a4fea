/*
 * Opens the report wizard on the frame's timesheet, centred on screen; the action is enabled from
 * construction and builds a new wizard on each invocation.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ReportWizardDialog;

public class ReportAction extends AbstractAction {

	private ApplicationFrame appFrame;

	public ReportAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("ReportAction.name")); //$NON-NLS-1$
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
		setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The timesheet is fetched at click time, so the wizard works on whichever timesheet the
		// frame holds then.
		ReportWizardDialog dialog = new ReportWizardDialog(appFrame, appFrame.getTimesheet());
		// Center the dialog on the screen
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		
	}
}
