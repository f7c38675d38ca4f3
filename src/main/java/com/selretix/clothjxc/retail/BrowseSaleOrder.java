/*
 * Read-only row of a sale order list. It has only getters and no value constructor, so its fields
 * can be filled only by reflection, as a JSON parser does. Any field left out stays null.
 */
package com.selretix.clothjxc.retail;

import com.selretix.clothjxc.bean.SaleOrderEntity;

/**
 * Row model for the sale order lists: the order with the shop's and customer's details printed
 * beside it.
 */
public class BrowseSaleOrder {
    private SaleOrderEntity saleOrderEntity;
    private String shop_name;
    private String shop_phone;
    private String shop_address;
    private String customer_name;
    private String receipt_info;

    public SaleOrderEntity getSaleOrderEntity() {
        return saleOrderEntity;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getShop_address() {
        return shop_address;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getReceipt_info() {
        return receipt_info;
    }
}
