/*
 * Installs a license file the user chooses by copying it over the application's license data file.
 * The copied file is then checked, and a message reports whether it holds a valid license. A
 * LicenseEvent is published after either outcome, so subscribers such as ExportAction re-evaluate
 * their enabled state.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.util.FileUtils;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SimpleFilter;

@SuppressWarnings("serial")
public class ImportLicenseAction extends AbstractAction {
    private ApplicationFrame applicationFrame;
    private JFileChooser fileChooser;

    public ImportLicenseAction(ApplicationFrame applicationFrame) {
        this.applicationFrame = applicationFrame;
        putValue(NAME, "Import License..."); //$NON-NLS-1$
    }

    public void actionPerformed(ActionEvent e) {
        if(fileChooser == null) {
            fileChooser = new JFileChooser();
            // Created on the first import with a .dat filter and kept for later imports.
            fileChooser.setFileFilter(new SimpleFilter((short) 0, ".dat", "License data files (*.dat)"));
        }
        if(fileChooser.showOpenDialog(applicationFrame) == JFileChooser.APPROVE_OPTION) {
            try {
                File file = fileChooser.getSelectedFile();
                // The copy happens before validation, so the chosen file replaces the existing
                // license data whether or not it turns out to be valid.
                FileUtils.copyFile(file.getAbsolutePath(), Application.getLicDataFilename());
                // Show message based on validity
                if(LicenseUtils.isValidLicense(new File(Application.getLicDataFilename()))) {
                    JOptionPane.showMessageDialog(applicationFrame, "The license file was successfully imported.", "Information", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(applicationFrame, "The license file could not be imported.", "Error", JOptionPane.ERROR_MESSAGE);
                }
                EventBus.publish(new LicenseEvent());
            } catch (IOException ex) {
                // An IOException skips both the result message and the LicenseEvent, and is shown
                // in an exception dialog instead.
                ExceptionDialog.showDialog(applicationFrame, ex);
            }
        }
    }
}
