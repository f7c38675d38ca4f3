/*
 * Groups one product style's listing data (name, style number, counts, sale price, picture URLs,
 * size and colour) with the fields of a share record: its id, status, price and commission. It is
 * a plain data holder whose setters store the given references unchanged and whose toString prints
 * every field.
 */
package com.selretix.clothjxc.bean;

import java.math.BigDecimal;
import java.util.List;

public class BrowseProductShare {
    Long style_id;
    String name;
    String style_number;
    /**
     * The two counts are primitive ints, so they read 0 when never set, while every other field,
     * including the boxed shareStatus and share_id, reads null.
     */
    int stock_amount;
    int sale_amount;
    /**
     * Money values are BigDecimal, which keeps decimal amounts exact; any arithmetic on them goes
     * through BigDecimal methods after a null check.
     */
    BigDecimal sale_price;
    /**
     * setPictures keeps the caller's list itself, so later changes to that list show through
     * getPictures().
     */
    List<String> pictures;
    String size;
    String color;

    /**
     * An unset status is null, not 0, so comparisons should check for null or use equals rather
     * than unboxing.
     */
    Integer shareStatus;

    Long share_id;
    BigDecimal share_price;
    BigDecimal share_commission;

    public Long getStyle_id() {
        return style_id;
    }

    public void setStyle_id(Long style_id) {
        this.style_id = style_id;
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

    public int getStock_amount() {
        return stock_amount;
    }

    public void setStock_amount(int stock_amount) {
        this.stock_amount = stock_amount;
    }

    public int getSale_amount() {
        return sale_amount;
    }

    public void setSale_amount(int sale_amount) {
        this.sale_amount = sale_amount;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(Integer shareStatus) {
        this.shareStatus = shareStatus;
    }

    public Long getShare_id() {
        return share_id;
    }

    public void setShare_id(Long share_id) {
        this.share_id = share_id;
    }

    public BigDecimal getShare_price() {
        return share_price;
    }

    public void setShare_price(BigDecimal share_price) {
        this.share_price = share_price;
    }

    public BigDecimal getShare_commission() {
        return share_commission;
    }

    public void setShare_commission(BigDecimal share_commission) {
        this.share_commission = share_commission;
    }

    @Override
    public String toString() {
        return "BrowseProductShare{" +
                "style_id=" + style_id +
                ", name='" + name + '\'' +
                ", style_number='" + style_number + '\'' +
                ", stock_amount=" + stock_amount +
                ", sale_amount=" + sale_amount +
                ", sale_price=" + sale_price +
                ", pictures=" + pictures +
                ", size='" + size + '\'' +
                ", color='" + color + '\'' +
                ", shareStatus=" + shareStatus +
                ", share_id=" + share_id +
                ", share_price=" + share_price +
                ", share_commission=" + share_commission +
                '}';
    }
}
