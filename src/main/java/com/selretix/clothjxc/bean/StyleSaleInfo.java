/*
 * Plain holder for one sale of a clothing style: the sale order id, sale time, quantity sold, unit
 * price, style number, customer id and name, and the shop that made the sale, each exposed through
 * a getter and setter named after its field.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class StyleSaleInfo {
    Long sale_order_id;
    Timestamp sale_time;
    /**
     * Quantity of items in this sale. It is kept apart from sale_price, and no total is stored
     * here, so any line total has to be computed by the caller.
     */
    Integer sale_amount;
    /**
     * Unit price as BigDecimal, so money arithmetic done on it keeps exact decimal digits.
     */
    BigDecimal sale_price;
    String style_number;
    Long customer_id;
    String customer_name;
    String sale_shop;

    public Long getSale_order_id() {
        return sale_order_id;
    }

    public void setSale_order_id(Long sale_order_id) {
        this.sale_order_id = sale_order_id;
    }

    public Timestamp getSale_time() {
        return sale_time;
    }

    public void setSale_time(Timestamp sale_time) {
        this.sale_time = sale_time;
    }

    public Integer getSale_amount() {
        return sale_amount;
    }

    public void setSale_amount(Integer sale_amount) {
        this.sale_amount = sale_amount;
    }

    public String getStyle_number() {
        return style_number;
    }

    public void setStyle_number(String style_number) {
        this.style_number = style_number;
    }

    public Long getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public String getSale_shop() {
        return sale_shop;
    }

    public void setSale_shop(String sale_shop) {
        this.sale_shop = sale_shop;
    }

    @Override
    public String toString() {
        // Only the string fields are wrapped in single quotes. Null fields print as the word null
        // and do not throw.
        return "StyleSaleInfo{" +
                "sale_order_id=" + sale_order_id +
                ", sale_time=" + sale_time +
                ", sale_amount=" + sale_amount +
                ", sale_price=" + sale_price +
                ", style_number='" + style_number + '\'' +
                ", customer_id=" + customer_id +
                ", customer_name='" + customer_name + '\'' +
                ", sale_shop='" + sale_shop + '\'' +
                '}';
    }
}
