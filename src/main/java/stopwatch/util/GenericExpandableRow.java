package stopwatch.util;

import com.jidesoft.grid.DefaultExpandableRow;

import java.util.Objects;

/**
 * Tree table row holding a user object. Subclasses give the cell values by overriding
 * getValueAt(int column).
 */
public class GenericExpandableRow extends DefaultExpandableRow {
    private Object userObject;

    public GenericExpandableRow(Object userObject) {
        this.userObject = userObject;
    }

    public Object getUserObject() {
        return userObject;
    }

    /**
     * The child row whose user object equals the given one, or null.
     */
    public GenericExpandableRow findChild(Object userObject) {
        for (Object child : getChildren()) {
            if (child instanceof GenericExpandableRow
                    && Objects.equals(((GenericExpandableRow) child).getUserObject(), userObject)) {
                return (GenericExpandableRow) child;
            }
        }
        return null;
    }
}
