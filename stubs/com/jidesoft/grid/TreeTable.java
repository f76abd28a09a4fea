/*
 * Stand-in for com.jidesoft.grid.TreeTable of the commercial JIDE Grids, which no package registry
 * serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A SortableTable over a TreeTableModel (possibly under wrapping models). The first column shows
 * each row indented by its level, with a box on rows that have children; a click on the box
 * expands or collapses the row. Selected rows are kept across changes by their Row.
 */
public class TreeTable extends SortableTable {
    private static final int INDENT = 16;
    private final TreeTableModel treeModel;

    public TreeTable(TableModel model) {
        super(model);
        treeModel = (TreeTableModel) TableModelWrapperUtils.getActualTableModel(model);
        getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                ExpandableRow treeRow = (ExpandableRow) getRowAt(row);
                int level = treeRow == null ? 0 : treeRow.getLevel();
                setIcon(treeRow == null || treeRow.getChildrenCount() == 0 ? Mark.LEAF
                        : treeRow.isExpanded() ? Mark.EXPANDED : Mark.COLLAPSED);
                setBorder(BorderFactory.createCompoundBorder(getBorder(),
                        BorderFactory.createEmptyBorder(0, level * INDENT, 0, 0)));
                return this;
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int viewRow = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (!SwingUtilities.isLeftMouseButton(e) || viewRow < 0 || column < 0
                        || convertColumnIndexToModel(column) != 0) {
                    return;
                }
                ExpandableRow row = (ExpandableRow) getRowAt(viewRow);
                int x = e.getX() - getCellRect(viewRow, column, false).x - row.getLevel() * INDENT;
                if (row.getChildrenCount() > 0 && x >= 0 && x <= INDENT) {
                    row.setExpanded(!row.isExpanded());
                    treeModel.refresh();
                }
            }
        });
    }

    /**
     * The Row shown at the view row, or null.
     */
    public Row getRowAt(int viewRow) {
        return treeModel.getRowAt(TableModelWrapperUtils.getActualRowAt(getModel(), viewRow));
    }

    /**
     * Expands the row's ancestors, selects the row and scrolls to it.
     */
    public void setSelectedRow(Row row) {
        int viewRow = showRow(row);
        if (viewRow >= 0) {
            setRowSelectionInterval(viewRow, viewRow);
            scrollRectToVisible(getCellRect(viewRow, 0, true));
        }
    }

    /**
     * Expands the row's ancestors and gives its view row, or -1 when it is filtered out.
     */
    int showRow(Row row) {
        for (Expandable parent = ((Expandable) row).getParent(); parent != null; parent = parent.getParent()) {
            parent.setExpanded(true);
        }
        treeModel.refresh();
        return getViewRow(row);
    }

    public void expandAll() {
        for (ExpandableRow row : treeModel.getRows(true)) {
            if (row.getChildrenCount() > 0) {
                row.setExpanded(true);
            }
        }
        treeModel.refresh();
    }

    @Override
    protected Object getSelectionKey(int viewRow) {
        return getRowAt(viewRow);
    }

    @Override
    protected int getViewRow(Object key) {
        return TableModelWrapperUtils.getRowAt(getModel(), treeModel.getRowIndex((Row) key));
    }

    /**
     * The expand/collapse box drawn before the first cell (blank for rows without children).
     */
    private static class Mark implements Icon {
        static final Mark LEAF = new Mark(0), COLLAPSED = new Mark(1), EXPANDED = new Mark(2);
        private final int kind;

        Mark(int kind) {
            this.kind = kind;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (kind == 0) {
                return;
            }
            g.setColor(c.getForeground());
            g.drawRect(x + 3, y + 3, 8, 8);
            g.drawLine(x + 5, y + 7, x + 9, y + 7);
            if (kind == 1) {
                g.drawLine(x + 7, y + 5, x + 7, y + 9);
            }
        }

        public int getIconWidth() {
            return INDENT;
        }

        public int getIconHeight() {
            return 15;
        }
    }
}
