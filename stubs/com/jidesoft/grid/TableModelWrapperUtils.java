/*
 * Stand-in for com.jidesoft.grid.TableModelWrapperUtils of the commercial JIDE Grids, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Maps rows down and up through chains of TableModelWrappers.
 */
public class TableModelWrapperUtils {

    /**
     * The row of the innermost model shown at the row of the model, or -1.
     */
    public static int getActualRowAt(TableModel model, int row) {
        while (model instanceof TableModelWrapper && row >= 0) {
            row = ((TableModelWrapper) model).getActualRowAt(row);
            model = ((TableModelWrapper) model).getActualModel();
        }
        return row;
    }

    /**
     * The row of the model showing the row of the innermost model, or -1 when it is not shown.
     */
    public static int getRowAt(TableModel model, int actualRow) {
        if (model instanceof TableModelWrapper) {
            TableModelWrapper wrapper = (TableModelWrapper) model;
            int row = getRowAt(wrapper.getActualModel(), actualRow);
            return row < 0 ? -1 : wrapper.getRowAt(row);
        }
        return actualRow >= 0 && actualRow < model.getRowCount() ? actualRow : -1;
    }

    /**
     * The innermost model under the wrappers.
     */
    static TableModel getActualTableModel(TableModel model) {
        while (model instanceof TableModelWrapper) {
            model = ((TableModelWrapper) model).getActualModel();
        }
        return model;
    }
}
