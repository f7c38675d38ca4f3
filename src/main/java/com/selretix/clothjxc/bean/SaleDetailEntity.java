/*
 * Flattens one retail line into the shape the server receives.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.retail.ProductRetail;

import java.math.BigDecimal;

/**
 * One line of a sale order as it is sent to the server.
 */
public class SaleDetailEntity {
    private Long id;
    private Long saleOrderId;
    private Long styleId;
    private String barCode;
    private String color;
    private String size;
    private Integer saleAmount;
    private BigDecimal salePrice;
    private BigDecimal discount;
    private String discountReason;
    private BigDecimal couponDiscount;

    /**
     * Copies every field from the retail line once, at construction, so later edits to that line
     * do not show up here. A null argument throws NullPointerException at the first getter. The
     * Long, String and BigDecimal values are shared references, which does not matter because
     * those types are immutable.
     */
    public SaleDetailEntity(ProductRetail productRetail) {
        this.id = productRetail.getId();
        this.saleOrderId = productRetail.getSaleOrderId();
        this.styleId = productRetail.getStyleId();
        this.barCode = productRetail.getBarCode();
        this.color = productRetail.getColor();
        this.size = productRetail.getSize();
        this.saleAmount = productRetail.getSaleAmount();
        this.salePrice = productRetail.getSalePrice();
        this.discount = productRetail.getDiscount();
        this.discountReason = productRetail.getDiscountReason();
        this.couponDiscount = productRetail.getCouponDiscount();
    }
}
