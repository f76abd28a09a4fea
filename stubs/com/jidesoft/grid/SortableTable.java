/*
 * Stand-in for com.jidesoft.grid.SortableTable of the commercial JIDE Grids, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A JTable over a sorting wrapper of the given model. A header click sorts by that column, a
 * second click reverses the order. The selected rows are kept selected across any change of the
 * model other than a row update or new data in a plain model, with the selection model adjusting
 * meanwhile.
 */
public class SortableTable extends JTable {
    private final SortTableModel sortModel;
    private boolean sortable = true;
    /**
     * What identifies the selected rows across model changes (see getSelectionKey).
     */
    private Object[] selectedKeys = new Object[0];
    private boolean restoring;

    public SortableTable(TableModel model) {
        super(new SortTableModel(model));
        sortModel = (SortTableModel) getModel();
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = getTableHeader().columnAtPoint(e.getPoint());
                if (sortable && column >= 0 && SwingUtilities.isLeftMouseButton(e)) {
                    sortModel.sortBy(convertColumnIndexToModel(column));
                }
            }
        });
        // New data in a plain model: its row numbers no longer name the rows selected, so the
        // selection is cleared as JTable does (tree rows are kept by their Row instead).
        if (!(TableModelWrapperUtils.getActualTableModel(model) instanceof TreeTableModel)) {
            TableModelWrapperUtils.getActualTableModel(model).addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() == Integer.MAX_VALUE) {
                        clearSelection();
                    }
                }
            });
        }
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!restoring) {
                    rememberSelection();
                }
            }
        });
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    private void rememberSelection() {
        int[] rows = getSelectedRows();
        selectedKeys = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            selectedKeys[i] = getSelectionKey(rows[i]);
        }
    }

    /**
     * What identifies the row shown at the view row: here the row of the innermost model.
     */
    protected Object getSelectionKey(int viewRow) {
        return TableModelWrapperUtils.getActualRowAt(getModel(), viewRow);
    }

    /**
     * The view row of the row identified by the key, or -1.
     */
    protected int getViewRow(Object key) {
        return TableModelWrapperUtils.getRowAt(getModel(), (Integer) key);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Row updates leave the selection alone; selectedKeys is null while JTable's constructor
        // installs the model.
        if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW || selectedKeys == null
                || (e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE)) {
            super.tableChanged(e);
            return;
        }
        // The model only fires data changes here. JTable would clear the selection and end the
        // adjusting, so the table is resized here and the rows selected before are selected again.
        ListSelectionModel selection = getSelectionModel();
        boolean adjusting = selection.getValueIsAdjusting();
        restoring = true;
        selection.setValueIsAdjusting(true);
        try {
            selection.clearSelection();
            selection.setAnchorSelectionIndex(-1);
            selection.setLeadSelectionIndex(-1);
            resizeAndRepaint();
            for (Object key : selectedKeys) {
                int row = getViewRow(key);
                if (row >= 0) {
                    selection.addSelectionInterval(row, row);
                }
            }
        } finally {
            restoring = false;
            selection.setValueIsAdjusting(adjusting);
        }
        rememberSelection();
    }

    /**
     * Sorts the rows of the wrapped model by a column; over a tree table model it sorts the
     * children of each row, so the tree keeps its shape.
     */
    static class SortTableModel extends TableModelWrapper {
        private int column = -1;
        private boolean ascending = true;

        SortTableModel(TableModel model) {
            super(model);
            update();
        }

        void sortBy(int column) {
            ascending = column != this.column || !ascending;
            this.column = column;
            update();
        }

        protected int[] computeRows() {
            int count = model.getRowCount();
            Comparator<Integer> order = new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    int result = compareValues(model.getValueAt(a, column), model.getValueAt(b, column));
                    return ascending ? result : -result;
                }
            };
            List<Integer> sorted = new ArrayList<Integer>();
            if (treeModel == null) {
                for (int i = 0; i < count; i++) {
                    sorted.add(i);
                }
                if (column >= 0) {
                    Collections.sort(sorted, order);
                }
            } else {
                // Group the rows by their parent row (null for rows whose parent is not shown).
                ExpandableRow[] rows = new ExpandableRow[count];
                Set<Object> present = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
                for (int i = 0; i < count; i++) {
                    rows[i] = getTreeRowAt(i);
                    present.add(rows[i]);
                }
                Map<Object, List<Integer>> children = new IdentityHashMap<Object, List<Integer>>();
                for (int i = 0; i < count; i++) {
                    Object parent = present.contains(rows[i].getParent()) ? rows[i].getParent() : null;
                    if (!children.containsKey(parent)) {
                        children.put(parent, new ArrayList<Integer>());
                    }
                    children.get(parent).add(i);
                }
                addSorted(null, rows, children, order, sorted);
            }
            int[] result = new int[sorted.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = sorted.get(i);
            }
            return result;
        }

        private void addSorted(Object parent, ExpandableRow[] rows, Map<Object, List<Integer>> children,
                Comparator<Integer> order, List<Integer> sorted) {
            List<Integer> siblings = children.get(parent);
            if (siblings == null) {
                return;
            }
            if (column >= 0) {
                Collections.sort(siblings, order);
            }
            for (Integer i : siblings) {
                sorted.add(i);
                addSorted(rows[i], rows, children, order, sorted);
            }
        }

        /**
         * Nulls first, then Comparable values of one class, else their text ignoring case.
         */
        @SuppressWarnings("unchecked")
        static int compareValues(Object a, Object b) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            if (a instanceof Comparable && a.getClass() == b.getClass()) {
                return ((Comparable<Object>) a).compareTo(b);
            }
            return a.toString().compareToIgnoreCase(b.toString());
        }
    }
}
