/*
 * Read-only entry of the permission catalogue; parenId ties each entry to its parent, so the
 * entries form a tree rooted at those with parenId 0.
 */
package com.selretix.clothjxc.bean;

/**
 * One entry of the permission catalogue; top-level entries have parenId 0.
 */
public class PermissionItemEntity {
    private Integer id;
    private Integer itemId;
    /**
     * Boxed, so it may be null; compare with equals rather than ==, because Integer identity holds
     * only for small cached values.
     */
    private Integer parenId;
    private String name;
    private int type;
    private int featureStatus;

    public Integer getId() {
        return id;
    }

    public Integer getItemId() {
        return itemId;
    }

    public Integer getParenId() {
        return parenId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getFeatureStatus() {
        return featureStatus;
    }
}
