/*
 * Holds a stock adjustment order together with a shop name and an adjusted count for a browsing
 * page. The count is stored here, apart from the order entity.
 */
package com.selretix.clothjxc.stockadjust;

//浏览库存调整页面实体
public class BrowseStockAdjust {
    StockAdjustOrderEntity stockAdjustOrderEntity;
    /**
     * Set on its own, independent of the order entity's adjust amount. It stays 0 until
     * setAdjust_amount is called.
     */
    int adjust_amount;
    String shop_name;

    public StockAdjustOrderEntity getStockAdjustOrderEntity() {
        return stockAdjustOrderEntity;
    }

    public void setStockAdjustOrderEntity(StockAdjustOrderEntity stockAdjustOrderEntity) {
        this.stockAdjustOrderEntity = stockAdjustOrderEntity;
    }

    public int getAdjust_amount() {
        return adjust_amount;
    }

    public void setAdjust_amount(int adjust_amount) {
        this.adjust_amount = adjust_amount;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
