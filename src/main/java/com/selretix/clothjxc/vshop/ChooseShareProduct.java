/*
 * Read-only record of one shared style: every field has a getter and none has a setter.
 */
package com.selretix.clothjxc.vshop;

import java.math.BigDecimal;
import java.util.List;

/**
 * A shared style as offered to virtual shops: owner account, sizes and colours (comma lists),
 * stock, shared price and commission, pictures and remark.
 */
public class ChooseShareProduct {
    private Long style_id;
    private Long accountId;
    private String name;
    /**
     * Sizes and colours are each a single string, and splitting the comma lists is left to the
     * reader.
     */
    private String size;
    private String color;
    /**
     * A primitive int, so an absent stock reads as 0, while the Long ids stay null.
     */
    private int stock_amount;
    /**
     * Money is held as BigDecimal, so decimal prices stay exact with no binary floating-point
     * rounding.
     */
    private BigDecimal share_price;
    private BigDecimal share_commission;
    private List<String> pictures;
    private String remark;

    public Long getStyle_id() {
        return style_id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public int getStock_amount() {
        return stock_amount;
    }

    public BigDecimal getShare_price() {
        return share_price;
    }

    public BigDecimal getShare_commission() {
        return share_commission;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public String getRemark() {
        return remark;
    }
}
