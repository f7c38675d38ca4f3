/*
 * Holds a role name and its list of PermissionItem entries; a new role starts with the default
 * name and a fixed preset of eight items.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.firstpage.PermissionItem;

import java.util.ArrayList;

public class AccountRole {
    String role_name = "新增角色";
    ArrayList<PermissionItem> permissionItems;

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public ArrayList<PermissionItem> getPermissionItems() {
        return permissionItems;
    }

    public void setPermissionItems(ArrayList<PermissionItem> permissionItems) {
        this.permissionItems = permissionItems;
    }
    public AccountRole() {
        // The preset is built from the numbers 1 to 7 and 9, skipping 8, with true passed only for
        // 2 and 3; each new AccountRole gets its own list.
        permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(1,false));
        permissionItems.add(new PermissionItem(2,true));
        permissionItems.add(new PermissionItem(3,true));
        permissionItems.add(new PermissionItem(4,false));
        permissionItems.add(new PermissionItem(5,false));
        permissionItems.add(new PermissionItem(6,false));
        permissionItems.add(new PermissionItem(7,false));
        permissionItems.add(new PermissionItem(9,false));
    }
}
