/*
 * Read-only record of one barcode a customer bought. It combines the style, colour and size with
 * the pieces bought, the current stock and the time of purchase.
 */
package com.selretix.clothjxc.customer;

import java.sql.Timestamp;
import java.util.List;

/**
 * One barcode a customer bought: the style, colour, size, pieces, stock and when.
 */
public class BrowseCustomerStock {
    private String name;
    private String articleNumber;
    private String color;
    private String size;
    /**
     * Both counts are boxed and may be null; unboxing a null throws NullPointerException.
     */
    private Integer purchaseAmount;
    private Integer stockAmount;
    private Timestamp buyTime;
    /**
     * The list itself is returned, and it may be null.
     */
    private List<String> picture_url;

    public String getName() {
        return name;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public Integer getPurchaseAmount() {
        return purchaseAmount;
    }

    public Integer getStockAmount() {
        return stockAmount;
    }

    public Timestamp getBuyTime() {
        return buyTime;
    }

    public List<String> getPicture_url() {
        return picture_url;
    }
}
