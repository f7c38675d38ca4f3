/*
 * A child row of the permission list, shown under a FirstLevelPermission when it is expanded.
 */
package com.selretix.clothjxc.userpermission;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SecondLevelPermission implements MultiItemEntity {
    UserPermissionItemToShow secondLevelPermission;

    public UserPermissionItemToShow getSecondLevelPermission() {
        return secondLevelPermission;
    }

    public void setSecondLevelPermission(UserPermissionItemToShow secondLevelPermission) {
        this.secondLevelPermission = secondLevelPermission;
    }

    @Override
    public int getItemType() {
        // Type 1 selects the second-level layout, the one with a checkbox.
        return 1;
    }
}
