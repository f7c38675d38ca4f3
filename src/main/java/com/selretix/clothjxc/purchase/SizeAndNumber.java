/*
 * Holds one line of a size breakdown: a barcode, its size and a piece count. Only the barcode and
 * the count can be changed after construction.
 */
package com.selretix.clothjxc.purchase;

/**
 * A barcode of one size and how many pieces of it.
 */
public class SizeAndNumber {
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * as well as through the accessors.
     */
    String barCode;
    String size;
    int number;

    public SizeAndNumber(String barCode, String size, int number) {
        this.barCode = barCode;
        this.size = size;
        this.number = number;
    }

    /**
     * For use when only a barcode and a count are known; size stays null.
     */
    public SizeAndNumber(String barCode, int number) {
        this.barCode = barCode;
        this.number = number;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getSize() {
        return size;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "SizeAndNumber{" +
                "barCode='" + barCode + '\'' +
                ", size='" + size + '\'' +
                ", number=" + number +
                '}';
    }
}
