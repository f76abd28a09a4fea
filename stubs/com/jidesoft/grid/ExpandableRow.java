/*
 * Stand-in for com.jidesoft.grid.ExpandableRow of the commercial JIDE Grids, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

/**
 * A row of a tree table.
 */
public interface ExpandableRow extends Row, Expandable {

    /**
     * Depth below the hidden root: its children are level 0.
     */
    int getLevel();

    /**
     * Repaints this row in the table model it belongs to.
     */
    void rowUpdated();
}
