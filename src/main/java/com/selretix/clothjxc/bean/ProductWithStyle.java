/*
 * Read-only view that joins a barcode's own data (colour, size, stock) with its style's data
 * (name, style number, prices, pictures), so one object describes a sellable item.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One barcode together with what its style says about it: name, style number, prices and pictures.
 */
public class ProductWithStyle {
    private String barCode;
    private String color;
    private String size;
    private Integer stockAmount;
    private String name;
    private String style_number;
    private Long styleId;
    /**
     * Both prices are BigDecimal, so compare them with compareTo: equals also compares scale, so
     * 10.0 and 10.00 are not equal under equals.
     */
    private BigDecimal salePrice;
    private BigDecimal originalSalePrice;
    /**
     * The getter returns this list itself, which may be null, and changes a caller makes to it are
     * seen through this object.
     */
    private ArrayList<String> pictureUrls;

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

    public String getName() {
        return name;
    }

    public String getStyle_number() {
        return style_number;
    }

    public Long getStyleId() {
        return styleId;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public BigDecimal getOriginalSalePrice() {
        return originalSalePrice;
    }

    public ArrayList<String> getPictureUrls() {
        return pictureUrls;
    }
}
