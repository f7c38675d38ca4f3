/*
 * Read-only adjustment entry: which shop, when, how many pieces, and for which colour and size.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

/**
 * One stock adjustment of a barcode of a style, as listed on the style's detail screen.
 */
public class StockAdjust {
    private String shopName;
    private Timestamp createTime;
    /**
     * Boxed, so it may be null; check before unboxing for display or sums.
     */
    private Integer adjustAmount;
    private String color;
    private String size;

    public String getShopName() {
        return shopName;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Integer getAdjustAmount() {
        return adjustAmount;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }
}
