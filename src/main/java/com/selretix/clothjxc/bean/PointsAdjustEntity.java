/*
 * Holds one points adjustment for a customer as plain mutable fields with getters and setters, and
 * has no logic beyond toString. Every field is a boxed type, String or Timestamp, so each is null
 * until a setter runs.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;

public class PointsAdjustEntity {
    private Long id;
    private Long customerId;
    private Integer adjustValue;
    private String adjustReason;
    private Timestamp adjustTime;
    private Integer adjustType;
    /**
     * Ties the adjustment to a sale order; nothing here requires it, so it may stay null.
     */
    private Long saleOrderId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Integer getAdjustValue() {
        return adjustValue;
    }

    public void setAdjustValue(Integer adjustValue) {
        this.adjustValue = adjustValue;
    }

    public String getAdjustReason() {
        return adjustReason;
    }

    public void setAdjustReason(String adjustReason) {
        this.adjustReason = adjustReason;
    }

    public Timestamp getAdjustTime() {
        return adjustTime;
    }

    public void setAdjustTime(Timestamp adjustTime) {
        this.adjustTime = adjustTime;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public Long getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(Long saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    @Override
    public String toString() {
        // Prints only id, customerId, adjustValue, adjustReason and adjustTime. adjustType and
        // saleOrderId are not included, so log output built from this method will not show them.
        return "PointsAdjustEntity{" +
                "id=" + id +
                ", customerId=" + customerId +
                ", adjustValue=" + adjustValue +
                ", adjustReason='" + adjustReason + '\'' +
                ", adjustTime=" + adjustTime +
                '}';
    }
}
