package stopwatch;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jidesoft.utils.Lm;
import com.jidesoft.wizard.WizardStyle;

import java.io.File;
import java.io.FileInputStream;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.bushe.swing.event.EventBus;

import stopwatch.dialogs.ExceptionDialog;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.LoadTimesheetTask;
import stopwatch.themes.CustomDarkStar;
import stopwatch.themes.CustomLightGray;
import stopwatch.util.SwingUtils;
import stopwatch.util.Worker;

/**
 * Application entry point.
 */
public class Application implements Runnable {

    public static final String version = "2.3.1";

    public static final String appTitle = "Stopwatch";

    public static final String appName = "stopwatch";

    /**
     * Always under the default folder, not the data folder preference, since that preference is
     * only known after this file is imported.
     */
    public static final String prefsData = Prefs.defaultDataFolder + "/prefs.xml";

    /**
     * Every preference lookup in this class reads this node.
     */
    private static final Preferences preferences = Preferences.userRoot().node("/stopwatch");

    private ApplicationFrame appFrame;

    /**
     * Constructor.
     */
    public Application() {
        // Runs on the calling thread before run() is scheduled, so look and feel, window
        // visibility and data folder read the imported values.
        restorePreferences();
        // run() builds Swing components, so it must execute on the event dispatch thread.
        SwingUtilities.invokeLater(this);
    }

    /**
     * Get application data filename.
     *
     * @return data filename
     */
    public static String getAppDataFilename() {
        // Falls back to the default folder when no data folder is stored; the file itself is not
        // checked here.
        String dataFolder = preferences.get(Prefs.dataFolder, Prefs.defaultDataFolder);
        return dataFolder + File.separator + "data.xml";
    }

    /**
     * Get licence data filename.
     *
     * @return license data filename
     */
    public static String getLicDataFilename() {
        String dataFolder = preferences.get(Prefs.dataFolder, Prefs.defaultDataFolder);
        return dataFolder + File.separator + "license.dat";
    }

    /**
     * Restore local preferences.
     */
    private void restorePreferences() {
        try {
            // Create default storage folder
            File defaultDataFolder = new File(Prefs.defaultDataFolder);
            if (!defaultDataFolder.exists()) {
                // Makes sure the folder for prefs.xml and, by default, data.xml exists.
                defaultDataFolder.mkdirs();
            }

            // Restore preferences
            File file = new File(prefsData);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(prefsData)) {
                    Preferences.importPreferences(fis);
                }
            }
        } catch (Exception e) {
            // do nothing - preferences cannot be restored.
        }
    }

    /**
     * Initialise the UI.
     */
    @Override
    public void run() {

        // Setup LAF
        setLookAndFeel(preferences);

        // Create ApplicationFrame frame and make it visible
        appFrame = new ApplicationFrame();
        // Defaults to visible when no value is stored.
        boolean visible = preferences.getBoolean(Prefs.windowVisibleKey, true);
        appFrame.setVisible(visible);

        // If data file exists then load it.
        File file = new File(getAppDataFilename());
        // Without a data file nothing is loaded and setTimesheet is not called.
        if (file.exists()) {
            SwingUtils.showWaitCursor(appFrame);
            EventBus.publish(new StatusEvent("Loading data"));
            try {
                // Worker.post returns the task result as Object, hence the cast.
                Timesheet timesheet = (Timesheet) Worker.post(new LoadTimesheetTask(file));
                appFrame.setTimesheet(timesheet);
            } catch (Exception ex) {
                // A failed load is reported and setTimesheet is skipped.
                ExceptionDialog.showDialog(appFrame, ex);
            }
            // Reached on success and failure alike, so status text and cursor are always reset.
            EventBus.publish(new StatusEvent(""));
            SwingUtils.hideWaitCursor(appFrame);
        }
    }


    /**
     * Set the Look And Feel.
     *
     * @param prefs user preferences
     */
    public static void setLookAndFeel(Preferences prefs) {
        try {

            // Just use the system LAF on Mac OS and unknown platforms
            if (!SwingUtils.IS_OS_LINUX && !SwingUtils.IS_OS_WINDOWS) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            } else {
                // Use custom plastic LAF on Linux and Windows
                Plastic3DLookAndFeel feel = new Plastic3DLookAndFeel();
                // Any value other than "light", including unknown ones, selects the dark theme.
                String theme = prefs.get(Prefs.theme, Prefs.themeDefault);
                if (theme.equals(Prefs.themeLight))
                    PlasticLookAndFeel.setPlasticTheme(new CustomLightGray());
                else
                    PlasticLookAndFeel.setPlasticTheme(new CustomDarkStar());
                // The theme is set first so the installed look and feel uses it.
                UIManager.setLookAndFeel(feel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Main method to kick off Swing application.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {

        // Set component license
        String swoosh = "YOUR_LICENSE_KEY";
        // Runs first, before any Jide component is created.
        Lm.verifyLicense("Example Software", "Stopwatch", swoosh);

        // Set Mac OS application name and menu bar
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", appTitle);
        // Set before any Swing class is initialised so the Mac look and feel picks them up.
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        // Set Jide WizardStyle
        WizardStyle.setStyle(0);

        // Kick off application in EDT
        new Application();
    }
}
