/*
 * Stand-in for com.jidesoft.grid.TreeTableModel of the commercial JIDE Grids, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a hidden root row whose children are the original rows. The table rows are
 * the rows whose ancestors are all expanded, in tree order; refresh() recomputes them. A cell's
 * value is the row's getValueAt(column).
 */
public abstract class TreeTableModel extends AbstractTableModel {
    private final DefaultExpandableRow root = new DefaultExpandableRow();
    private List<ExpandableRow> shownRows = new ArrayList<ExpandableRow>();

    public TreeTableModel() {
        root.model = this;
        root.setExpanded(true);
    }

    public ExpandableRow getRoot() {
        return root;
    }

    /**
     * Replaces all the rows under the root and refreshes.
     */
    public void setOriginalRows(List<? extends ExpandableRow> rows) {
        for (Object child : new ArrayList<Object>(root.getChildren())) {
            root.removeChild((Expandable) child);
        }
        for (ExpandableRow row : rows) {
            root.addChild(row);
        }
        refresh();
    }

    /**
     * The rows directly under the root.
     */
    public List getOriginalRows() {
        return root.getChildren();
    }

    /**
     * Adds a row last under the root and refreshes.
     */
    public void addRow(ExpandableRow row) {
        addRow(root.getChildrenCount(), row, true);
    }

    /**
     * Inserts a row under the root at the index (a negative index inserts first).
     *
     * @param refresh whether to refresh afterwards
     */
    public void addRow(int index, ExpandableRow row, boolean refresh) {
        root.addChild(index < 0 ? 0 : Math.min(index, root.getChildrenCount()), row);
        if (refresh) {
            refresh();
        }
    }

    /**
     * Removes a row from its parent and refreshes.
     */
    public void removeRow(ExpandableRow row) {
        if (row.getParent() != null) {
            row.getParent().removeChild(row);
        }
        refresh();
    }

    /**
     * The rows in tree order: every row when all is true, else the rows shown.
     */
    public List<ExpandableRow> getRows(boolean all) {
        List<ExpandableRow> rows = new ArrayList<ExpandableRow>();
        collect(root, all, rows);
        return rows;
    }

    private void collect(Expandable parent, boolean all, List<ExpandableRow> rows) {
        for (Object child : parent.getChildren()) {
            ExpandableRow row = (ExpandableRow) child;
            rows.add(row);
            if (all || row.isExpanded()) {
                collect(row, all, rows);
            }
        }
    }

    /**
     * Recomputes the rows shown and tells the table.
     */
    public void refresh() {
        shownRows = getRows(false);
        fireTableDataChanged();
    }

    /**
     * The shown row at the index, or null.
     */
    public ExpandableRow getRowAt(int rowIndex) {
        return rowIndex >= 0 && rowIndex < shownRows.size() ? shownRows.get(rowIndex) : null;
    }

    /**
     * The index of a shown row, or -1.
     */
    public int getRowIndex(Row row) {
        return shownRows.indexOf(row);
    }

    void rowUpdated(Row row) {
        int index = getRowIndex(row);
        if (index >= 0) {
            fireTableRowsUpdated(index, index);
        }
    }

    public int getRowCount() {
        return shownRows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return shownRows.get(rowIndex).getValueAt(columnIndex);
    }
}
