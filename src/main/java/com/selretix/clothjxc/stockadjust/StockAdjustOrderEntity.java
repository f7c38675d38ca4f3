/*
 * Holds one stock adjustment order. Every field except id can be set, so an order can be filled in
 * on the device. id has no setter and stays null unless filled by reflection.
 */
package com.selretix.clothjxc.stockadjust;

import java.sql.Timestamp;

/**
 * A stock adjustment order of a shop: status 1 waiting, 2 adjusted; adjustType 1 made by hand,
 * 2 from a stock check.
 */
public class StockAdjustOrderEntity {
    /**
     * id and shopId are boxed Long and stay null until set. The int fields start at 0, which is
     * none of the status or adjustType values listed above.
     */
    private Long id;
    private Long shopId;
    private Timestamp createTime;
    private String adjustReason;
    private int adjustAmount;
    private int status;
    private int adjustType;

    public Long getId() {
        return id;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getAdjustReason() {
        return adjustReason;
    }

    public void setAdjustReason(String adjustReason) {
        this.adjustReason = adjustReason;
    }

    public int getAdjustAmount() {
        return adjustAmount;
    }

    public void setAdjustAmount(int adjustAmount) {
        this.adjustAmount = adjustAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(int adjustType) {
        this.adjustType = adjustType;
    }
}
