/*
 * Data holder for a coupon template. All values except id and accountId can be set, as when a
 * template is created or edited, while id and accountId are read-only. Every field is boxed, so an
 * unset value stays null.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

/**
 * A coupon template: spend at least minSpend to take discount off, valid between the two times;
 * a coupon handed out from it lasts validDays.
 */
public class CouponEntity {
    private Long id;
    private Long accountId;
    /**
     * minSpend and discount are Integer rather than a decimal type, so they carry no fractional
     * part.
     */
    private Integer minSpend;
    private Integer discount;
    private Timestamp validStartTime;
    private Timestamp validEndTime;
    private Integer validDays;

    public Long getId() {
        return id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Integer getMinSpend() {
        return minSpend;
    }

    public void setMinSpend(Integer minSpend) {
        this.minSpend = minSpend;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public Timestamp getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(Timestamp validStartTime) {
        this.validStartTime = validStartTime;
    }

    public Timestamp getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(Timestamp validEndTime) {
        this.validEndTime = validEndTime;
    }

    public Integer getValidDays() {
        return validDays;
    }

    public void setValidDays(Integer validDays) {
        this.validDays = validDays;
    }
}
