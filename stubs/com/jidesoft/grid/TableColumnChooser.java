/*
 * Stand-in for com.jidesoft.grid.TableColumnChooser of the commercial JIDE Grids, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class TableColumnChooser {

    /**
     * Removes the column showing the model column from the table's column model.
     */
    public static void hideColumn(JTable table, int modelIndex) {
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            if (columns.getColumn(i).getModelIndex() == modelIndex) {
                columns.removeColumn(columns.getColumn(i));
                return;
            }
        }
    }
}
