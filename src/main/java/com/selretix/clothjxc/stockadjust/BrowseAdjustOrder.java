/*
 * Pairs a stock adjustment order with the name of its shop, so that one list row in
 * BrowseAdjustOrderAdapter can show the order's status, type, time and count next to that shop
 * name.
 */
package com.selretix.clothjxc.stockadjust;

//浏览库存调整单实体
public class BrowseAdjustOrder {

    StockAdjustOrderEntity stockAdjustOrderEntity;//库存调整单
    String shop_name;//店铺名称

    public StockAdjustOrderEntity getStockAdjustOrderEntity() {
        return stockAdjustOrderEntity;
    }

    public void setStockAdjustOrderEntity(StockAdjustOrderEntity stockAdjustOrderEntity) {
        this.stockAdjustOrderEntity = stockAdjustOrderEntity;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
