/*
 * Stand-in for com.jidesoft.grid.TableUtils of the commercial JIDE Grids, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Saves and restores the order and widths of a table's columns by column name.
 */
public class TableUtils {

    /**
     * One line per column in view order: its name, a tab and its width.
     */
    public static String getTablePreferenceByName(JTable table) {
        StringBuilder text = new StringBuilder();
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            text.append(column.getHeaderValue()).append('\t').append(column.getWidth()).append('\n');
        }
        return text.toString();
    }

    /**
     * Puts the named columns first in the saved order with the saved widths; names not found are
     * passed over and the other columns follow.
     */
    public static void setTablePreferenceByName(JTable table, String preference) {
        TableColumnModel columns = table.getColumnModel();
        int position = 0;
        for (String line : preference.split("\n")) {
            int tab = line.lastIndexOf('\t');
            if (tab < 0) {
                continue;
            }
            String name = line.substring(0, tab);
            for (int i = position; i < columns.getColumnCount(); i++) {
                TableColumn column = columns.getColumn(i);
                if (name.equals(String.valueOf(column.getHeaderValue()))) {
                    try {
                        column.setPreferredWidth(Integer.parseInt(line.substring(tab + 1).trim()));
                    } catch (NumberFormatException e) {
                        // the width is left as it is
                    }
                    columns.moveColumn(i, position++);
                    break;
                }
            }
        }
    }
}
