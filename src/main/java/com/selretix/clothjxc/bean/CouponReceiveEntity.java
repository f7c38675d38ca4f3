/*
 * Holds one coupon given to a customer: the account, coupon and customer it links, its status, its
 * validity window and its spending terms. The class is mostly write-only and is filled through
 * setters; only the id and status can be read back. Every field is a boxed or object type, so
 * anything left unset stays null rather than zero.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

/**
 * A coupon handed to a customer.
 */
public class CouponReceiveEntity {
    private Long id;
    private Long accountId;
    private Long couponId;
    private Long customerId;
    private Timestamp createTime;
    private Integer status;
    /**
     * Start and end are set separately, and their order is whatever the caller supplies.
     */
    private Timestamp validStartTime;
    private Timestamp validEndTime;
    private Integer minSpend;
    private Integer discount;

    public Long getId() {
        return id;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setValidStartTime(Timestamp validStartTime) {
        this.validStartTime = validStartTime;
    }

    public void setValidEndTime(Timestamp validEndTime) {
        this.validEndTime = validEndTime;
    }

    public void setMinSpend(Integer minSpend) {
        this.minSpend = minSpend;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }
}
