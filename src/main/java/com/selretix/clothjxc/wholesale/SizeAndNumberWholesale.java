/*
 * Holds one size line for a wholesale pick: the size, the quantity chosen and an optional barcode,
 * with the stock and style number set through setters. Neither constructor sets stock_amount or
 * style_number, so they stay 0 and null until their setters are called.
 */
package com.selretix.clothjxc.wholesale;

public class SizeAndNumberWholesale {

    /**
     * Defaults to 0 until setStock_amount is called.
     */
    int stock_amount;
    String size;
    int number;
    String barcode;
    String style_number;


    public String getStyle_number() {
        return style_number;
    }

    public void setStyle_number(String style_number) {
        this.style_number = style_number;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getStock_amount() {
        return stock_amount;
    }

    public void setStock_amount(int stock_amount) {
        this.stock_amount = stock_amount;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public SizeAndNumberWholesale(String size, int number) {
        this.size = size;
        this.number = number;
    }

    /**
     * Barcode variant, for a line picked by scanning instead of by size alone.
     */
    public SizeAndNumberWholesale(String barcode, String size, int number) {
        this.barcode = barcode;
        this.size = size;
        this.number = number;
    }

    /**
     * Prints only size and number, under the label SizeAndNumber; the barcode, stock and style
     * number are left out.
     */
    @Override
    public String toString() {
        return "SizeAndNumber{" +
                "size='" + size + '\'' +
                ", number=" + number +
                '}';
    }
}
