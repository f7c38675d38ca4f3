/*
 * Read-only row of a stock check except for check_amount. check_amount has the only setter, so the
 * count can change as items are counted while stock_amount stays as loaded.
 */
package com.selretix.clothjxc.stockCheck;

import java.util.ArrayList;

/**
 * One barcode of a stock check: what is in stock and what has been counted.
 */
public class BrowseCheckDetail {
    private String name;
    private String barcode;
    private String color;
    private String size;
    private int stock_amount;
    /**
     * Both amounts are int, so a missing value reads as 0 rather than null.
     */
    private int check_amount;
    private ArrayList<String> pictures;

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public int getStock_amount() {
        return stock_amount;
    }

    public int getCheck_amount() {
        return check_amount;
    }

    public void setCheck_amount(int check_amount) {
        this.check_amount = check_amount;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }
}
