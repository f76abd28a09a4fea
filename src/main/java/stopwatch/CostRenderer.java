package stopwatch;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

import stopwatch.util.CostTool;

/**
 * TableCellRenderer to support nicely formatted costs.
 */
public class CostRenderer extends DefaultTableCellRenderer {

    private static CostTool costTool = new CostTool();

    /**
     * Constructor.
     */
    public CostRenderer() {
        // Right-aligned so cost digits line up.
        setHorizontalAlignment(JLabel.RIGHT);
    }

    /**
     * Set cell value.
     *
     * @param value value to display
     */
    @Override
    public void setValue(Object value) {
        // Null shows an empty cell; any other value must be a Double or the cast throws.
        setText((value == null) ? "" : costTool.format(((Double) value).doubleValue()));
    }
}
