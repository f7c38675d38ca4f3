/*
 * Mutable style record, used both to read a style back and to build one field by field through
 * setters. Identity in hash-based collections comes only from the style id and the style number.
 * Names, prices and pictures can therefore change without changing which entry a style matches.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A style (款): name, numbers, categories, prices, remark and picture urls. Prices start at zero
 * and the picture list empty, so a style being typed in can be read before every field is set.
 * Two styles are equal when their id and style number are.
 */
public class StyleEntity {
    private Long styleId;
    private Long accountId;
    private String name;
    private String style_number;
    private String article_number;
    private String firstCategory;
    private String secondCategory;
    /**
     * The zero defaults mean arithmetic on a fresh style does not meet null, but passing null to a
     * setter puts null back.
     */
    private BigDecimal costPrice = BigDecimal.ZERO;
    private BigDecimal salePrice = BigDecimal.ZERO;
    private BigDecimal originalSalePrice = BigDecimal.ZERO;
    private String remark;
    /**
     * getPictures returns this live list, so adding to it changes the style directly; setPictures
     * swaps in the caller's list, which may be null.
     */
    private ArrayList<String> pictures = new ArrayList<>();

    public Long getStyleId() {
        return styleId;
    }

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle_number() {
        return style_number;
    }

    public void setStyle_number(String style_number) {
        this.style_number = style_number;
    }

    public String getArticle_number() {
        return article_number;
    }

    public void setArticle_number(String article_number) {
        this.article_number = article_number;
    }

    public String getFirstCategory() {
        return firstCategory;
    }

    public void setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
    }

    public String getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getOriginalSalePrice() {
        return originalSalePrice;
    }

    public void setOriginalSalePrice(BigDecimal originalSalePrice) {
        this.originalSalePrice = originalSalePrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // StyleEntity.
        if (o == null || getClass() != o.getClass()) return false;
        StyleEntity that = (StyleEntity) o;
        // Objects.equals treats two nulls as equal, so two unsaved styles can be equal. For
        // example, two styles that both have a null id and the style number "A01" give true.
        return Objects.equals(styleId, that.styleId) && Objects.equals(style_number, that.style_number);
    }

    @Override
    public int hashCode() {
        // Builds the hash from the same two fields as equals. If either field changes while the
        // style is in a HashSet, or is a HashMap key, it stays filed under its old hash.
        return Objects.hash(styleId, style_number);
    }
}
