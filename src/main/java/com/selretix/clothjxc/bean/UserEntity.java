/*
 * User record with editable login data, role, permission flags and two permission lists, plus a
 * read-only id. It is built or edited through setters. The lists are stored and returned as the
 * caller's own ArrayList objects, so editing a list that was passed in or read out changes this
 * user.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.firstpage.PermissionItem;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * A user (employee) of the account: login data, role, the permissions granted and the shops
 * the user may work in. userType 1 is the account owner.
 */
public class UserEntity {
    private Long id;
    private String userName;
    private String phone;
    private String role;
    /**
     * A primitive int, so an unset type reads as 0, which is not the owner value 1.
     */
    private int userType;
    private int status;
    private Timestamp creatTime;
    /**
     * Both flags are plain ints with no range check; whatever value the caller sets is kept as
     * given.
     */
    private int costPermission;
    private int changeSalePrice;
    /**
     * Either list is null until it is set, so check it before iterating.
     */
    private ArrayList<PermissionItem> permission;
    private ArrayList<ShopPermissionItem> shopPermissionItems;

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreatTime(Timestamp creatTime) {
        this.creatTime = creatTime;
    }

    public int getCostPermission() {
        return costPermission;
    }

    public void setCostPermission(int costPermission) {
        this.costPermission = costPermission;
    }

    public int getChangeSalePrice() {
        return changeSalePrice;
    }

    public void setChangeSalePrice(int changeSalePrice) {
        this.changeSalePrice = changeSalePrice;
    }

    public ArrayList<PermissionItem> getPermission() {
        return permission;
    }

    public void setPermission(ArrayList<PermissionItem> permission) {
        this.permission = permission;
    }

    public ArrayList<ShopPermissionItem> getShopPermissionItems() {
        return shopPermissionItems;
    }

    public void setShopPermissionItems(ArrayList<ShopPermissionItem> shopPermissionItems) {
        this.shopPermissionItems = shopPermissionItems;
    }
}
