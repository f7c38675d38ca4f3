/*
 * Read-only stock record for one barcode. It is tied to its account, shop and style, so one style
 * has a separate record for each shop and each colour-size combination.
 */
package com.selretix.clothjxc.bean;

/**
 * One barcode of a style (a colour and size) in one shop, with its stock.
 */
public class ProductEntity {
    private Long accountId;
    private Long shopId;
    private Long styleId;
    private String barCode;
    private String color;
    private String size;
    /**
     * Both counts are boxed, so a missing value is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer stockAmount;
    private Integer purchaseAmount;

    public Long getAccountId() {
        return accountId;
    }

    public Long getShopId() {
        return shopId;
    }

    public Long getStyleId() {
        return styleId;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public Integer getStockAmount() {
        return stockAmount;
    }

    public Integer getPurchaseAmount() {
        return purchaseAmount;
    }
}
