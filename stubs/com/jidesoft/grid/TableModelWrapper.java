/*
 * Stand-in for the table model wrappers of the commercial JIDE Grids, which no package registry
 * serves: the common base of the sorting and filtering models in this small replacement.
 */
package com.jidesoft.grid;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model showing some rows of an inner model, in some order. A row update of the inner
 * model is passed on as a row update of the mapped row; any other change recomputes the rows.
 */
public abstract class TableModelWrapper extends AbstractTableModel implements TableModelListener {
    protected final TableModel model;
    /**
     * The tree table model at the bottom of the chain of wrappers, or null.
     */
    protected final TreeTableModel treeModel;
    private int[] rows = new int[0];
    private int[] positions = new int[0];

    protected TableModelWrapper(TableModel model) {
        this.model = model;
        TableModel actual = TableModelWrapperUtils.getActualTableModel(model);
        treeModel = actual instanceof TreeTableModel ? (TreeTableModel) actual : null;
        model.addTableModelListener(this);
    }

    /**
     * The wrapped model.
     */
    public TableModel getActualModel() {
        return model;
    }

    /**
     * The row of the wrapped model shown at the row, or -1.
     */
    public int getActualRowAt(int row) {
        return row >= 0 && row < rows.length ? rows[row] : -1;
    }

    /**
     * The row showing the row of the wrapped model, or -1 when it is not shown.
     */
    public int getRowAt(int actualRow) {
        return actualRow >= 0 && actualRow < positions.length ? positions[actualRow] : -1;
    }

    /**
     * The rows of the wrapped model to show, in the order to show them.
     */
    protected abstract int[] computeRows();

    /**
     * The tree row behind a row of the wrapped model (only when treeModel is not null).
     */
    protected ExpandableRow getTreeRowAt(int actualRow) {
        return treeModel.getRowAt(TableModelWrapperUtils.getActualRowAt(model, actualRow));
    }

    /**
     * Recomputes the rows and tells the listeners.
     */
    protected void update() {
        rows = computeRows();
        positions = new int[model.getRowCount()];
        Arrays.fill(positions, -1);
        for (int i = 0; i < rows.length; i++) {
            positions[rows[i]] = i;
        }
        fireTableDataChanged();
    }

    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getLastRow() < positions.length) {
            for (int actualRow = e.getFirstRow(); actualRow <= e.getLastRow(); actualRow++) {
                int row = getRowAt(actualRow);
                if (row >= 0) {
                    fireTableRowsUpdated(row, row);
                }
            }
        } else {
            update();
        }
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(rows[row], column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows[row], column);
    }
}
