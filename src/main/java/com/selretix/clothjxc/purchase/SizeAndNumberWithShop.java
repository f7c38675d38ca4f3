/*
 * Adds a shop id to the barcode, size and number of SizeAndNumber; the shop id stays null until
 * setShopId is called.
 */
package com.selretix.clothjxc.purchase;

public class SizeAndNumberWithShop extends SizeAndNumber{
    Long shopId;

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public SizeAndNumberWithShop(String barCode, String size, int number) {
        super(barCode, size, number);
    }

    /**
     * Leaves the size to SizeAndNumber's two-argument constructor.
     */
    public SizeAndNumberWithShop(String barCode, int number) {
        super(barCode, number);
    }

    @Override
    public String toString() {
        return "SizeAndNumberWithShop{" +
                "barCode='" + barCode + '\'' +
                ", size='" + size + '\'' +
                ", number=" + number +
                ", shopId=" + shopId +
                '}';
    }

}
