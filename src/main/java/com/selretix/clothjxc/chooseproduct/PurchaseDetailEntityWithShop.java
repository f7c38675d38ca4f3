/*
 * Extends a purchase detail line with the id of the shop it belongs to.
 */
package com.selretix.clothjxc.chooseproduct;

import com.selretix.clothjxc.bean.PurchaseDetailEntity;

public class PurchaseDetailEntityWithShop extends PurchaseDetailEntity {
    /**
     * Shop the line is tied to. It is null until setShopId is called.
     */
    Long shopId;

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    @Override
    public String toString() {
        // Prints the inherited detail fields as well as shopId. This relies on those parent fields
        // being visible to this subclass.
        return "PurchaseDetailEntityWithShop{" +
                "accountId=" + accountId +
                ", purchaseOrderId=" + purchaseOrderId +
                ", styleId=" + styleId +
                ", barCode='" + barCode + '\'' +
                ", color='" + color + '\'' +
                ", size='" + size + '\'' +
                ", purchaseAmount=" + purchaseAmount +
                ", purchaseType=" + purchaseType +
                ", shopId=" + shopId +
                '}';
    }
}
