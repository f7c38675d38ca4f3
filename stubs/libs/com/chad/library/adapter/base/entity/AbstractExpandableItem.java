// Stand-in for BaseRecyclerViewAdapterHelper 2.x entity.AbstractExpandableItem (no registry serves 2.x); written from its callers.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/** An item whose sub items the adapter shows under it while it is expanded (BaseQuickAdapter.expand/collapse). */
public abstract class AbstractExpandableItem<T> {

    private boolean expanded = false;
    private final List<T> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Never null; empty until sub items are added. */
    public List<T> getSubItems() {
        // The library keeps null here until the first addSubItem, so its getSubItems may return
        // null.
        return subItems;
    }

    public boolean hasSubItem() {
        return !subItems.isEmpty();
    }

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }

    /** Nesting depth, 0 for the outermost items. */
    public abstract int getLevel();
}
