/*
 * Carries purchase statistics: order count, piece count, purchase amount, sales amount and profit
 * rate. All five values come in through one constructor. There is no no-argument constructor, so
 * any code that builds this object must supply each value up front.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;

/**
 * 进货统计信息
 * */
public class PrchsOdrBscInfo {
    Long order_number;//单量
    Long total_amount;//件数
    BigDecimal cost_price;//进货额
    BigDecimal sale_price;//销售额
    /**
     * This is a primitive double, so unlike the Long and BigDecimal fields it can never hold null.
     */
    double profit_rate;//利润率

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

    public BigDecimal getCost_price() {
        return cost_price;
    }

    public void setCost_price(BigDecimal cost_price) {
        this.cost_price = cost_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public double getProfit_rate() {
        return profit_rate;
    }

    public void setProfit_rate(double profit_rate) {
        this.profit_rate = profit_rate;
    }

    /**
     * Stores the arguments as given. The rate is not derived from cost_price and sale_price here,
     * so a caller passing cost 80 and sale 100 must compute the rate itself and pass it in.
     */
    public PrchsOdrBscInfo(Long order_number, Long total_amount, BigDecimal cost_price, BigDecimal sale_price, double profit_rate) {
        this.order_number = order_number;
        this.total_amount = total_amount;
        this.cost_price = cost_price;
        this.sale_price = sale_price;
        this.profit_rate = profit_rate;
    }

    @Override
    public String toString() {
        return "PrchsOdrBscInfo{" +
                "order_number=" + order_number +
                ", total_amount=" + total_amount +
                ", cost_price=" + cost_price +
                ", sale_price=" + sale_price +
                ", profit_rate=" + profit_rate +
                '}';
    }
}
