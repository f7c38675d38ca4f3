/*
 * Carries one account's basic settings: colour, size and category lists of ColorAndSizeAttr values
 * plus two integer codes, read and written only through plain getters and setters. No field has an
 * initializer, so anything not set stays null, and callers must check before unboxing or
 * iterating.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.purchase.ColorAndSizeAttr;

import java.util.ArrayList;

public class BasicConfigEntity {

    private Long id;

    private Long accountId;

    private ArrayList<ColorAndSizeAttr> color;

    private ArrayList<ColorAndSizeAttr> size;

    private ArrayList<ColorAndSizeAttr> category;

    /**
     * Stored as Integer, so a missing value is null rather than 0, and unboxing it into an int
     * would throw.
     */
    private Integer barCodeType;

    private Integer negativeSell;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public ArrayList<ColorAndSizeAttr> getColor() {
        return color;
    }

    public void setColor(ArrayList<ColorAndSizeAttr> color) {
        this.color = color;
    }

    public ArrayList<ColorAndSizeAttr> getSize() {
        return size;
    }

    public void setSize(ArrayList<ColorAndSizeAttr> size) {
        this.size = size;
    }

    public ArrayList<ColorAndSizeAttr> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<ColorAndSizeAttr> category) {
        this.category = category;
    }

    public Integer getBarCodeType() {
        return barCodeType;
    }

    public void setBarCodeType(Integer barCodeType) {
        this.barCodeType = barCodeType;
    }

    public Integer getNegativeSell() {
        return negativeSell;
    }

    public void setNegativeSell(Integer negativeSell) {
        this.negativeSell = negativeSell;
    }
}
