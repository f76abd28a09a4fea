package stopwatch;

import java.io.File;

/**
 * Strings to look up preferences.
 */
public class Prefs {

    /**
     * These two are values, not keys: they are stored under minimizeToTrayKey, as
     * minimizeToTrayDefault shows.
     */
    public static final String minimizeToTrayOnClose = "onClose";

    public static final String minimizeToTrayInsteadOfTaskBar = "insteadOfTaskBar";

    /**
     * Values stored under theme; setLookAndFeel treats anything but themeLight as dark.
     */
    public static final String themeLight = "light";

    public static final String themeDark = "dark";

    // Preference keys
    public static final String windowVisibleKey = "window.visible";

    /**
     * These strings are the keys written to prefs.xml; renaming one orphans values already stored
     * under the old key.
     */
    public static final String windowBoundsKey = "window.bounds";

    public static final String windowStateKey = "window.state";

    public static final String layoutVSplit = "layout.vsplit";

    public static final String layoutHSplit = "layout.hsplit";

    public static final String clientsTableSelectedRow = "clientsTable.selectedRow";

    public static final String clientsTablePrefs = "clientsTable.prefs";

    public static final String projectsTreeTablePrefs = "projectsTreeTable.prefs";

    /**
     * The key text differs from the constant name; it is kept exactly as stored.
     */
    public static final String timesheetTreeTablePrefs = "timesheetTreeTableTable.prefs";

    public static final String reportTemplateKey = "report.template";

    public static final String reportOutputKey = "report.output";

    public static final String reportIncludeClientsKey = "report.includeClients";

    public static final String reportIncludeProjectsKey = "report.includeProjects";

    public static final String reportIncludeTasksKey = "report.includeTasks";

    public static final String reportIncludePeriodsKey = "report.includePeriods";

    public static final String reportInvoiceNumberKey = "report.invoiceNumber";

    public static final String reportOpenOutputKey = "report.openOutput";

    public static final String dateFormatKey = "option.dateFormat";

    public static final String timeFormatKey = "option.timeFormat";

    public static final String durationFormatKey = "option.durationFormat";

    public static final String costFormatKey = "option.costFormat";

    public static final String createBackupKey = "option.createBackup";

    public static final String autoSaveKey = "option.autoSave";

    public static final String idleTimeCheckKey = "option.idleTimeCheck";

    public static final String idleTimeKey = "option.idleTime";

    public static final String minimizeToTrayKey = "option.minimizeToTray";

    public static final String theme = "laf.theme";

    public static final String dataFolder = "data.folder";

    /**
     * Resolved once, when Prefs is loaded, from the user.home system property.
     */
    public static final String defaultDataFolder =
            System.getProperties().getProperty("user.home") + File.separator + ".stopwatch";

    // Preference defaults
    public static final double vSplitDefault = 0.5;

    public static final double hSplitDefault = 0.25;

    /**
     * Patterns in SimpleDateFormat syntax, e.g. "h:mm:ss a" renders 2:05:09 PM.
     */
    public static final String dateFormatDefault = "dd/MM/yyyy";

    public static final String timeFormatDefault = "h:mm:ss a";

    public static final String durationFormatDefault = "h:mm:ss";

    /**
     * DecimalFormat pattern: 1234.5 formats as 1,234.50.
     */
    public static final String costFormatDefault = "#,##0.00";

    public static final boolean createBackupDefault = true;

    public static final int autoSaveDefault = 30;

    public static final boolean idleTimeCheckDefault = false;

    public static final int idleTimeDefault = 15;

    /**
     * The default is a value of minimizeToTrayKey, not a key.
     */
    public static final String minimizeToTrayDefault = minimizeToTrayInsteadOfTaskBar;

    public static final String themeDefault = themeLight;

}
