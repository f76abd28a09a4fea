package stopwatch;

import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * TableCellRenderer to support nicely formatted times given in milliseconds.
 */
public class TimeRenderer extends DefaultTableCellRenderer {

    private SimpleDateFormat dateFormat;

    /**
     * Constructor. Starts with the option.timeFormat preference.
     */
    public TimeRenderer() {
        setHorizontalAlignment(JLabel.RIGHT);
        Preferences preferences = Preferences.userRoot().node("/stopwatch");
        dateFormat = new SimpleDateFormat(preferences.get(Prefs.timeFormatKey, Prefs.timeFormatDefault));
    }

    /**
     * Set the SimpleDateFormat pattern used from now on.
     *
     * @param pattern pattern such as "h:mm:ss a"
     */
    public void setPattern(String pattern) {
        dateFormat.applyPattern(pattern);
    }

    /**
     * Set cell value.
     *
     * @param value time in milliseconds (a Long) to display
     */
    @Override
    public void setValue(Object value) {
        setText((value == null) ? "" : dateFormat.format(((Long) value).longValue()));
    }
}
