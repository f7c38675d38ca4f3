/*
 * Write-only request data for sharing a style: the caller sets every field, and none can be read
 * back here.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;

/**
 * A style put on (or taken off) sharing, with its shared price, commission and catalogue category.
 */
public class ShareProductEntity {
    private Long styleId;
    /**
     * A primitive int, so a state that was never set reads as 0.
     */
    private int state;
    private BigDecimal salePrice;
    /**
     * Price and commission are separate values, and this class does not compute one from the
     * other.
     */
    private BigDecimal commission;
    /**
     * Categories are held as name strings, not as the numeric ids that the category entries carry.
     */
    private String firstCategory;
    private String secondCategory;

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setCommission(BigDecimal commission) {
        this.commission = commission;
    }

    public void setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
    }

    public void setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
    }
}
