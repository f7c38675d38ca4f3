/*
 * Read-only pairing of an order with a customer name. It has getters only, so its fields can be
 * set only by reflection, such as JSON parsing.
 */
package com.selretix.clothjxc.share;

import com.selretix.clothjxc.bean.SaleOrderEntity;

/**
 * A mini-program order with the name of the customer who placed it.
 */
public class BrowseOnlineOrder {
    private SaleOrderEntity onlineOrderEntity;
    private String customerName;

    public SaleOrderEntity getOnlineOrderEntity() {
        return onlineOrderEntity;
    }

    public String getCustomerName() {
        return customerName;
    }
}
