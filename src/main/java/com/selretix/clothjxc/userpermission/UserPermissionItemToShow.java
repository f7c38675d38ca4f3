/*
 * Pairs a UserPermissionItem with a has_permission flag; ChoosePermissionAdapter reads the item's
 * name and the flag.
 */
package com.selretix.clothjxc.userpermission;

import com.selretix.clothjxc.firstpage.UserPermissionItem;

public class UserPermissionItemToShow {
    UserPermissionItem userPermissionItem;
    /**
     * Starts as false until setHas_permission is called.
     */
    boolean has_permission;

    public UserPermissionItem getUserPermissionItem() {
        return userPermissionItem;
    }

    public void setUserPermissionItem(UserPermissionItem userPermissionItem) {
        this.userPermissionItem = userPermissionItem;
    }

    public boolean isHas_permission() {
        return has_permission;
    }

    public void setHas_permission(boolean has_permission) {
        this.has_permission = has_permission;
    }
}
