/*
 * Stand-in for com.jidesoft.grid.Expandable of the commercial JIDE Grids, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import java.util.List;

/**
 * A node with a parent, ordered children and an expanded state.
 */
public interface Expandable {

    Expandable getParent();

    void setParent(Expandable parent);

    List<?> getChildren();

    void addChild(Expandable child);

    void addChild(int index, Expandable child);

    void removeChild(Expandable child);

    int getChildrenCount();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
