/*
 * Stand-in for com.jidesoft.grid.Row of the commercial JIDE Grids, which no package registry
 * serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

/**
 * A row of a TreeTableModel: it gives the value of each of its cells.
 */
public interface Row {

    Object getValueAt(int column);
}
