// Stand-in for BaseRecyclerViewAdapterHelper 2.x entity.MultiItemEntity (no registry serves 2.x); written from its callers.
package com.chad.library.adapter.base.entity;

/** An item of a BaseMultiItemQuickAdapter; the type picks its row layout. */
public interface MultiItemEntity {
    int getItemType();
}
