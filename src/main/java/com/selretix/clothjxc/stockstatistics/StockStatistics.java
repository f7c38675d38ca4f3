/*
 * Statistics row read from outside. cost_price is the only field with a setter, so the cost value
 * can be replaced while category, amount and sale_price stay as loaded.
 */
package com.selretix.clothjxc.stockstatistics;

import java.math.BigDecimal;

/**
 * Pieces and money of one category (or attribute value): cost and sale value.
 */
public class StockStatistics {
    private String category;
    private Integer amount;
    private BigDecimal cost_price;
    private BigDecimal sale_price;

    public String getCategory() {
        return category;
    }

    public Integer getAmount() {
        return amount;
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
}
