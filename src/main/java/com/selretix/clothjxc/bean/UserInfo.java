/*
 * A user's id and name, plus a helper that turns the shared list of users into plain key-value
 * maps.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.firstpage.AllUserPermissionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A user of the account as listed for choosing a salesperson: id and name.
 */
public class UserInfo {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A new list, one map per user of the account, with "id" (Long) and "userName" (String).
     */
    public static ArrayList<Map<String, Object>> getUsersMap() {
        ArrayList<Map<String, Object>> maps = new ArrayList<>();
        // Reads the list held by the AllUserPermissionItem singleton; when that list is null, the
        // method returns an empty list rather than null.
        ArrayList<UserInfo> userInfos = AllUserPermissionItem.getInstance().getUserInfos();
        if (userInfos != null) {
            for (UserInfo userInfo : userInfos) {
                // Each user gets a fresh map, so editing a returned map never touches the UserInfo
                // objects.
                Map<String, Object> map = new HashMap<>();
                map.put("id", userInfo.getId());
                map.put("userName", userInfo.getName());
                maps.add(map);
            }
        }
        return maps;
    }
}
