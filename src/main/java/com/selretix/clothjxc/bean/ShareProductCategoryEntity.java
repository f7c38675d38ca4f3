/*
 * Read-only category node. The ids are primitive longs, so a missing parent reads as 0 and looks
 * like a first-level category.
 */
package com.selretix.clothjxc.bean;

/**
 * A category of the shared-goods catalogue; first-level categories have parentId 0.
 */
public class ShareProductCategoryEntity {
    private long id;
    private long parentId;
    private String name;

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
