/*
 * A shop's purchase order. The id and creation time can only be read back, while shop, supplier,
 * status, piece count and cost can also be set.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A purchase order (进货单) of a shop, with its piece count and cost.
 */
public class PurchaseOrderEntity {
    private Long purchaseOrderId;
    private Long shopId;
    private Long supplierId;
    private Integer status;
    private Integer purchaseAmount;
    /**
     * Cost is a BigDecimal so money keeps exact decimal places. The piece count is a separate
     * Integer, and the class does not derive either value from the other.
     */
    private BigDecimal purchaseCost;
    private Timestamp createdTime;

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    /**
     * The supplier can be set here but not read back.
     */
    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(Integer purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public BigDecimal getPurchaseCost() {
        return purchaseCost;
    }

    public void setPurchaseCost(BigDecimal purchaseCost) {
        this.purchaseCost = purchaseCost;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }
}
