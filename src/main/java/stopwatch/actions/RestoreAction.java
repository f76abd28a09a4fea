/*
 * Brings the main frame back into view by making it visible, then setting its extended state to
 * normal to clear any minimised or maximised state.
 */
package stopwatch.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import stopwatch.ApplicationFrame;

public class RestoreAction extends AbstractAction {

	private ApplicationFrame appFrame;

	public RestoreAction(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
		putValue(NAME, Messages.getString("RestoreAction.name")); //$NON-NLS-1$
		setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		appFrame.setVisible(true);
		appFrame.setExtendedState(Frame.NORMAL);
	}
}
