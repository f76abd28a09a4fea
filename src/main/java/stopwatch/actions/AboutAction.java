package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.icons.IconResources;

/**
 * Shows the program's title and version with its 48-pixel icon. Used by Help > About and the
 * macOS About item.
 */
@SuppressWarnings("serial")
public class AboutAction extends AbstractAction {
    private ApplicationFrame appFrame;

    public AboutAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("AboutAction.name")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        String message = Application.appTitle + "\n" //$NON-NLS-1$
                + Messages.getString("AboutAction.versionText") + " " + Application.version; //$NON-NLS-1$ //$NON-NLS-2$
        JOptionPane.showMessageDialog(appFrame, message,
                Messages.getString("AboutAction.dialogTitle") + " " + Application.appTitle, //$NON-NLS-1$ //$NON-NLS-2$
                JOptionPane.INFORMATION_MESSAGE, IconResources.getIcon("stopwatch_48.png")); //$NON-NLS-1$
    }
}
