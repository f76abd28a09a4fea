/*
 * Saves the current timesheet to an XML file the user chooses, running an ExportTimesheetTask
 * through Worker while a busy cursor and a "Saving" status are shown. The action is enabled only
 * while the license data file holds a valid license. That check runs at construction and again on
 * each LicenseEvent received through the annotated EventBus subscription.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.ExportTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SimpleFilter;
import stopwatch.util.SwingUtils;
import stopwatch.util.Worker;

@SuppressWarnings("serial")
public class ExportAction extends AbstractAction {
    private ApplicationFrame appFrame;
    private JFileChooser fileChooser;

    public ExportAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(NAME, Messages.getString("ExportAction.name")); //$NON-NLS-1$
        putValue(SHORT_DESCRIPTION, Messages.getString("ExportAction.description")); //$NON-NLS-1$
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        updateEnabled();
        // Registers the @EventSubscriber method with the EventBus, so a newly imported license
        // re-checks the enabled state.
        AnnotationProcessor.process(this);
    }
    
    private void updateEnabled() {
        setEnabled(LicenseUtils.isValidLicense(new File(Application.getLicDataFilename())));
    }
    
    @EventSubscriber(eventClass=LicenseEvent.class)
    public void onEvent(LicenseEvent event) {
        updateEnabled();
    }

    public void actionPerformed(ActionEvent e) {
        // Created on first use and then reused, so the same chooser, with its current directory,
        // serves later exports.
        if(fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new SimpleFilter((short) 0, ".xml", "Stopwatch data files (*.xml)"));
        }
        if(fileChooser.showSaveDialog(appFrame) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // Appends .xml unless the name already ends in .xml or .XML, so report becomes
            // report.xml but report.Xml becomes report.Xml.xml.
            if(!file.getName().endsWith(".xml") && !file.getName().endsWith(".XML")) { //$NON-NLS-1$ //$NON-NLS-2$
                file = new File(file.getAbsolutePath() + ".xml"); //$NON-NLS-1$
            }
            SwingUtils.showBusyCursor(appFrame);
            EventBus.publish(new StatusEvent("Saving"));

            try {
                Worker.post(new ExportTimesheetTask(appFrame.getTimesheet(), file));
            } catch (Exception ex) {
                // Export failures are shown in a dialog, and the cursor and status are restored
                // below either way.
                ExceptionDialog.showDialog(appFrame, ex);
            }
            
            EventBus.publish(new StatusEvent(""));
            SwingUtils.hideBusyCursor(appFrame);
        }
    }
}
