/*
 * A top-level row of the permission list that groups SecondLevelPermission children and can be
 * expanded or collapsed.
 */
package com.selretix.clothjxc.userpermission;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FirstLevelPermission extends AbstractExpandableItem<SecondLevelPermission> implements MultiItemEntity {
    UserPermissionItemToShow firstLevelPermission;

    public UserPermissionItemToShow getUserPermissionItemToShow() {
        return firstLevelPermission;
    }

    public void setUserPermissionItemToShow(UserPermissionItemToShow firstLevelPermission) {
        this.firstLevelPermission = firstLevelPermission;
    }

    @Override
    public int getItemType() {
        // Type 0 selects the first-level layout in ChoosePermissionAdapter.
        return 0;
    }

    @Override
    public int getLevel() {
        // Level 0 marks this as the outermost level for the expandable-item handling.
        return 0;
    }
}
