/*
 * Read-only pair of a VshopEntity and its product count. productAmount is an Integer, so it may be
 * null.
 */
package com.selretix.clothjxc.vshop;

import com.selretix.clothjxc.bean.VshopEntity;

/**
 * A virtual shop with the number of products in it.
 */
public class BrowseVShop {
    private VshopEntity vshopEntity;
    private Integer productAmount;

    public VshopEntity getVshopEntity() {
        return vshopEntity;
    }

    public Integer getProductAmount() {
        return productAmount;
    }
}
