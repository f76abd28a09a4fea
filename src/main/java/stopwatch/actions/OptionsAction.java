/*
 * Opens the options dialog for the main frame; the action is enabled from construction, and each
 * invocation builds a new dialog and shows it.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.OptionsDialog;

public class OptionsAction extends AbstractAction {

	private ApplicationFrame appFrame;

	public OptionsAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("OptionsAction.name")); //$NON-NLS-1$
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
		setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// A fresh dialog per call, so no dialog state carries over between openings.
		OptionsDialog dialog = new OptionsDialog(appFrame);
		dialog.setVisible(true);
	}
}
