/*
 * Holds one coupon issue record: who got it, the coupon's spend and discount terms, and when it
 * was issued and used, with the order it was used on. CouponsLogAdapter turns each record into a
 * list row.
 */
package com.selretix.clothjxc.coupons;

import java.sql.Timestamp;

public class CouponsLog{
    String name;
    String phone;
    Long minSpend;
    Long discount;
    Timestamp deliveryTime;
    /**
     * Null means the coupon has not been used. The adapter shows the use date and order only when
     * this is set.
     */
    Timestamp usedTime;
    /**
     * Shown in the list after an "XSD" prefix as a sales order number.
     */
    Long orderNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getMinSpend() {
        return minSpend;
    }

    public void setMinSpend(Long minSpend) {
        this.minSpend = minSpend;
    }

    public Long getDiscount() {
        return discount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Timestamp getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Timestamp deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public Timestamp getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(Timestamp usedTime) {
        this.usedTime = usedTime;
    }

    public Long getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Long orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        return "CouponsLog{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", minSpend=" + minSpend +
                ", discount=" + discount +
                ", deliveryTime=" + deliveryTime +
                ", usedTime=" + usedTime +
                ", orderNumber=" + orderNumber +
                '}';
    }
}
