/*
 * Holds one purchase order entity together with the shop name and supplier name that go with it,
 * so a list row can show the order without looking those names up again; the adapter below reads
 * all three through the getters.
 */
package com.selretix.clothjxc.purchase;

import com.selretix.clothjxc.bean.PurchaseOrderEntity;

public class BrowsePurchaseOrder {
    PurchaseOrderEntity purchaseOrderEntity;

    public PurchaseOrderEntity getPurchaseOrderEntity() {
        return purchaseOrderEntity;
    }

    public void setPurchaseOrderEntity(PurchaseOrderEntity purchaseOrderEntity) {
        this.purchaseOrderEntity = purchaseOrderEntity;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    String shop_name;
    String supplier_name;

    /**
     * Stores the given references as they are; nothing is checked, so a null entity only fails
     * later, when a row reads its fields.
     */
    public BrowsePurchaseOrder(PurchaseOrderEntity purchaseOrderEntity, String shop_name, String supplier_name) {
        this.purchaseOrderEntity = purchaseOrderEntity;
        this.shop_name = shop_name;
        this.supplier_name = supplier_name;
    }

    @Override
    public String toString() {
        return "BrowsePurchaseOrder{" +
                "purchaseOrderEntity=" + purchaseOrderEntity +
                ", shop_name='" + shop_name + '\'' +
                ", supplier_name='" + supplier_name + '\'' +
                '}';
    }
}
