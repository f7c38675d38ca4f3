/*
 * Carries one supplier delivery as listed in the app: an id, delivery time, supplier name and
 * phone, quantity and money. A separate purchase-order creation time is also kept.
 * PurchaseOrderFromSupplierAdapter shows its flag view only when that time is non-null. Boxed
 * types let each value be missing.
 */
package com.selretix.clothjxc.purchase;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class PurchaseOrderFromSupplier {
    Long deliveryId;
    Timestamp deliveryTime;
    String supplierName;
    String supplierPhone;
    Integer deliverAmount;
    /**
     * A BigDecimal keeps the amount exact, and the adapter formats it with
     * TypeChange.DecimalToString.
     */
    BigDecimal deliverMoney;
    Timestamp createPurchaseOrderTime;

    public Long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(Long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public Timestamp getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Timestamp deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public Timestamp getCreatePurchaseOrderTime() {
        return createPurchaseOrderTime;
    }

    public void setCreatePurchaseOrderTime(Timestamp createPurchaseOrderTime) {
        this.createPurchaseOrderTime = createPurchaseOrderTime;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public Integer getDeliverAmount() {
        return deliverAmount;
    }

    public void setDeliverAmount(Integer deliverAmount) {
        this.deliverAmount = deliverAmount;
    }

    public BigDecimal getDeliverMoney() {
        return deliverMoney;
    }

    public void setDeliverMoney(BigDecimal deliverMoney) {
        this.deliverMoney = deliverMoney;
    }
}
