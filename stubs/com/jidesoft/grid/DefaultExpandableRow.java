/*
 * Stand-in for com.jidesoft.grid.DefaultExpandableRow of the commercial JIDE Grids, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Row with a parent, children and an expanded state. Rows start collapsed. Subclasses give the
 * cell values by overriding getValueAt.
 */
public class DefaultExpandableRow implements ExpandableRow {
    private Expandable parent;
    private final List<Expandable> children = new ArrayList<Expandable>();
    private boolean expanded;
    /**
     * Set on the hidden root row of a TreeTableModel only.
     */
    TreeTableModel model;

    public Object getValueAt(int column) {
        return null;
    }

    public Expandable getParent() {
        return parent;
    }

    public void setParent(Expandable parent) {
        this.parent = parent;
    }

    public List<?> getChildren() {
        return children;
    }

    public void addChild(Expandable child) {
        addChild(children.size(), child);
    }

    public void addChild(int index, Expandable child) {
        children.add(index, child);
        child.setParent(this);
    }

    public void removeChild(Expandable child) {
        if (children.remove(child)) {
            child.setParent(null);
        }
    }

    public int getChildrenCount() {
        return children.size();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getLevel() {
        int level = -1;
        for (Expandable p = parent; p != null; p = p.getParent()) {
            level++;
        }
        return level;
    }

    public void rowUpdated() {
        Expandable top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        // Only a row still attached to a model's root has a table to repaint.
        if (top instanceof DefaultExpandableRow && ((DefaultExpandableRow) top).model != null) {
            ((DefaultExpandableRow) top).model.rowUpdated(this);
        }
    }
}
