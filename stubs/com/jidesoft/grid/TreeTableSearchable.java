/*
 * Stand-in for com.jidesoft.grid.TreeTableSearchable of the commercial JIDE Grids, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.TableSearchable;

import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * TableSearchable over a TreeTable. When recursive it searches every row of the tree table model
 * in tree order, also rows under collapsed rows, and a found row is expanded into view and
 * selected.
 */
public class TreeTableSearchable extends TableSearchable {
    private final TreeTable treeTable;
    private boolean recursive;
    private List<ExpandableRow> rows;

    public TreeTableSearchable(TreeTable treeTable) {
        super(treeTable);
        this.treeTable = treeTable;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    private List<ExpandableRow> getAllRows() {
        if (rows == null) {
            rows = ((TreeTableModel) TableModelWrapperUtils.getActualTableModel(treeTable.getModel())).getRows(true);
        }
        return rows;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        rows = null;
        super.tableChanged(e);
    }

    @Override
    protected int getElementCount() {
        return recursive ? getAllRows().size() : super.getElementCount();
    }

    @Override
    protected Object getElementAt(int index) {
        return recursive ? getAllRows().get(index).getValueAt(getMainIndex()) : super.getElementAt(index);
    }

    @Override
    protected int getSelectedIndex() {
        if (!recursive) {
            return super.getSelectedIndex();
        }
        Row row = treeTable.getRowAt(treeTable.getSelectionModel().getAnchorSelectionIndex());
        return row == null ? -1 : getAllRows().indexOf(row);
    }

    @Override
    protected void setSelectedIndex(int index, boolean incremental) {
        if (!recursive || index < 0) {
            super.setSelectedIndex(index, incremental);
            return;
        }
        Row row = getAllRows().get(index);
        // Expanding refreshes the model; that is not a change that should end the search.
        boolean process = isProcessModelChangeEvent();
        setProcessModelChangeEvent(false);
        try {
            if (incremental) {
                int viewRow = treeTable.showRow(row);
                if (viewRow >= 0) {
                    treeTable.addRowSelectionInterval(viewRow, viewRow);
                }
            } else {
                treeTable.setSelectedRow(row);
            }
        } finally {
            setProcessModelChangeEvent(process);
        }
    }
}
