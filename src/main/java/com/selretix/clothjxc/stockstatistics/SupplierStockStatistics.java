/*
 * Holds one category's figures for a supplier's stock view: the category name, how many styles it
 * has and their average sale price. SupplierStockStatisticsCategoryAdapter displays these.
 */
package com.selretix.clothjxc.stockstatistics;

import java.math.BigDecimal;

//供应商信息的库存统计界面（分类的信息）
public class SupplierStockStatistics {
    String category;//品类
    Integer styleAmount;//款数
    /**
     * The adapter formats this with TypeChange.DecimalToString.
     */
    BigDecimal avgSalePrice;//平均销售价格

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getStyleAmount() {
        return styleAmount;
    }

    public void setStyleAmount(Integer styleAmount) {
        this.styleAmount = styleAmount;
    }

    public BigDecimal getAvgSalePrice() {
        return avgSalePrice;
    }

    public void setAvgSalePrice(BigDecimal avgSalePrice) {
        this.avgSalePrice = avgSalePrice;
    }

    @Override
    public String toString() {
        // Lists all three fields, and the category is quoted so empty or padded names stay visible
        // in logs.
        return "SupplierStockStatistics{" +
                "category='" + category + '\'' +
                ", styleAmount=" + styleAmount +
                ", avgSalePrice=" + avgSalePrice +
                '}';
    }
}
