/*
 * Collects sale order statistics: order count, piece count, sales and cost amounts, and three
 * kinds of discount. Every field starts at zero (0L or BigDecimal.ZERO), so a new instance already
 * reads as empty totals and getter results can be summed with add() without null checks. The
 * fields have no access modifier, so other classes in this package can read and write them
 * directly without the setters.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;

/*销售单用到的统计信息 信息*/
public class SaleBscInfo {
    /*单量*/
    Long order_number = 0L;
    /*件数*/
    Long total_amount=0L;
    /*销售额*/
    BigDecimal sale_price =BigDecimal.ZERO;
    /*进货额*/
    BigDecimal cost_price =BigDecimal.ZERO;
    /*优惠金额*/
    BigDecimal discountMoney =BigDecimal.ZERO;
    /*会员优惠*/
    BigDecimal vipDiscount =BigDecimal.ZERO;
    /*抵用券优惠*/
    BigDecimal vipCoupon =BigDecimal.ZERO;

    public Long getOrder_number() {
        return order_number;
    }

    public void setOrder_number(Long order_number) {
        this.order_number = order_number;
    }

    public Long getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(Long total_amount) {
        this.total_amount = total_amount;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    /**
     * Passing null here, or to any other setter, replaces the zero default. A later add() on the
     * getter's result would then throw NullPointerException.
     */
    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public BigDecimal getCost_price() {
        return cost_price;
    }

    public void setCost_price(BigDecimal cost_price) {
        this.cost_price = cost_price;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public BigDecimal getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(BigDecimal vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public BigDecimal getVipCoupon() {
        return vipCoupon;
    }

    public void setVipCoupon(BigDecimal vipCoupon) {
        this.vipCoupon = vipCoupon;
    }

    @Override
    public String toString() {
        // Prints all seven statistics in the order the fields are declared.
        return "SaleBscInfo{" +
                "order_number=" + order_number +
                ", total_amount=" + total_amount +
                ", sale_price=" + sale_price +
                ", cost_price=" + cost_price +
                ", discountMoney=" + discountMoney +
                ", vipDiscount=" + vipDiscount +
                ", vipCoupon=" + vipCoupon +
                '}';
    }
}
