/*
 * Read-only list row for one style.
 */
package com.selretix.clothjxc.chooseproduct;

import java.math.BigDecimal;
import java.util.List;

/**
 * One style of a supplier-purchase order as shown in its list: name, style number, unit cost,
 * pieces and picture urls.
 */
public class ChooseProductBrowse {
    private String name;
    private String styleNumber;
    private BigDecimal costPrice;
    /**
     * Pieces and unit cost are kept separately; any line total is worked out by the caller, not
     * here.
     */
    private Integer amount;
    /**
     * Returns the list itself, which may be null, so check it before showing pictures.
     */
    private List<String> urls;

    public String getName() {
        return name;
    }

    public String getStyleNumber() {
        return styleNumber;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public Integer getAmount() {
        return amount;
    }

    public List<String> getUrls() {
        return urls;
    }
}
