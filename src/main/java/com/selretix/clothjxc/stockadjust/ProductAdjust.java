/*
 * Represents one barcode line of a stock adjustment built from a scanned product. Only the
 * adjustment count can change afterwards.
 */
package com.selretix.clothjxc.stockadjust;

import com.selretix.clothjxc.bean.ProductWithStyle;

/**
 * One barcode on a stock adjustment order: its stock and by how many pieces it is adjusted.
 */
public class ProductAdjust {
    private String name;
    private String barCode;
    private String size;
    private String color;
    private Integer stockAmount;
    private Integer adjustAmount;

    /**
     * A scanned product enters the order with an adjustment of one piece.
     */
    public ProductAdjust(ProductWithStyle productWithStyle) {
        // Name, barcode, size, colour and stock are read once here. Later changes to the product
        // do not reach this line.
        this.name = productWithStyle.getName();
        this.barCode = productWithStyle.getBarCode();
        this.size = productWithStyle.getSize();
        this.color = productWithStyle.getColor();
        this.stockAmount = productWithStyle.getStockAmount();
        this.adjustAmount = 1;
    }

    public String getName() {
        return name;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public Integer getStockAmount() {
        return stockAmount;
    }

    public Integer getAdjustAmount() {
        return adjustAmount;
    }

    /**
     * adjustAmount is a boxed Integer, so it accepts null. Unboxing a null into an int throws
     * NullPointerException.
     */
    public void setAdjustAmount(Integer adjustAmount) {
        this.adjustAmount = adjustAmount;
    }
}
