package stopwatch;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

import stopwatch.util.DurationTool;

/**
 * TableCellRenderer to support nicely formatted durations given in milliseconds.
 */
public class DurationRenderer extends DefaultTableCellRenderer {

    private static DurationTool durationTool = new DurationTool();

    /**
     * Constructor.
     */
    public DurationRenderer() {
        setHorizontalAlignment(JLabel.RIGHT);
    }

    /**
     * Set cell value.
     *
     * @param value duration in milliseconds (a Long) to display
     */
    @Override
    public void setValue(Object value) {
        setText((value == null) ? "" : durationTool.format(((Long) value).longValue()));
    }
}
