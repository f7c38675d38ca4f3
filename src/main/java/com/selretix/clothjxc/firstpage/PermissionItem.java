/*
 * Serializable pair of a permission item id and a granted flag. equals needs both the id and the
 * flag to match, so items with the same id but different flags are unequal.
 */
package com.selretix.clothjxc.firstpage;

import java.io.Serializable;

public class PermissionItem implements Serializable {
    private int permission_item_id;
    private boolean hasPermission;

    public int getPermission_item_id() {
        return permission_item_id;
    }

    public void setPermission_item_id(int permission_item_id) {
        this.permission_item_id = permission_item_id;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public PermissionItem(int permission_item_id, boolean hasPermission) {
        this.permission_item_id = permission_item_id;
        this.hasPermission = hasPermission;
    }

    @Override
    public String toString() {
        return "UserPermissionItem{" +
                "permission_item_id=" + permission_item_id +
                ", hasPermission=" + hasPermission +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // instanceof also accepts subclasses, so a subclass instance with the same id and flag is
        // equal to a plain PermissionItem.
        if (o instanceof PermissionItem) {
            PermissionItem item = (PermissionItem) o;
            // For example, (5, true) equals (5, true) but not (5, false).
            return this.getPermission_item_id() == item.getPermission_item_id() &&
                    this.isHasPermission() == item.isHasPermission();
        }
        return false;
    }
}
