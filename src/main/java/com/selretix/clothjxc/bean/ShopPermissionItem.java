/*
 * Describes one shop entry in a permission list: the shop id, its name and whether it is the
 * default shop. Besides an empty constructor, it offers a full-value constructor and a copy
 * constructor.
 */
package com.selretix.clothjxc.bean;

import java.io.Serializable;

/**
 * 赋予权限列表条目的类型
 */
public class ShopPermissionItem implements Serializable {
    Long shop_id;
    String shop_name;
    boolean isDefault;//是否为默认店铺

    public Long getShop_id() {
        return shop_id;
    }

    public void setShop_id(Long shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The boolean's accessors are named isDefault and setDefault, the bean-style pair for a
     * property called default.
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public ShopPermissionItem() {
    }
    /**
     * Copies all three fields, so changing isDefault on the copy leaves the source entry
     * unchanged.
     */
    public ShopPermissionItem(ShopPermissionItem shopPermission) {
        this.shop_id = shopPermission.getShop_id();
        this.shop_name = shopPermission.getShop_name();
        this.isDefault = shopPermission.isDefault;
    }

    public ShopPermissionItem(Long shop_id, String shop_name, boolean isDefault) {
        this.shop_id = shop_id;
        this.shop_name = shop_name;
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        return "ShopPermissionItem{" +
                "shop_id=" + shop_id +
                ", shop_name='" + shop_name + '\'' +
                ", isDefault=" + isDefault +
                '}';
    }
}
