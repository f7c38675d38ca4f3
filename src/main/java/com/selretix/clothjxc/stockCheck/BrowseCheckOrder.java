/*
 * Data holder for one row of the check order list, wrapping a CheckOrderEntity with a shop name
 * and stock and counted totals; BrowseCheckOrderAdapter reads only the entity.
 */
package com.selretix.clothjxc.stockCheck;

import com.selretix.clothjxc.bean.CheckOrderEntity;

public class BrowseCheckOrder {
    String shop_name;
    int stock_amount;
    /**
     * Leaves every field at its default, so the entity stays null until setCheckOrderEntity is
     * called, which must happen before the adapter binds the row.
     */
    public BrowseCheckOrder(){

    }

    public CheckOrderEntity getCheckOrderEntity() {
        return checkOrderEntity;
    }

    public void setCheckOrderEntity(CheckOrderEntity checkOrderEntity) {
        this.checkOrderEntity = checkOrderEntity;
    }

    CheckOrderEntity checkOrderEntity;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public int getStock_amount() {
        return stock_amount;
    }

    public void setStock_amount(int stock_amount) {
        this.stock_amount = stock_amount;
    }

    public int getCheck_amount() {
        return check_amount;
    }

    public void setCheck_amount(int check_amount) {
        this.check_amount = check_amount;
    }

    int check_amount;
}
