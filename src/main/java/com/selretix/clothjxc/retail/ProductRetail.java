/*
 * One line of a retail sale: a product's barcode, colour, size, stock and style, plus per-sale
 * values such as quantity, discount, adjustment reason, pictures and coupon deduction. Two
 * constructors seed a line from ProductWithStyle or ProductEntity and differ in what they fill in;
 * the no-argument one leaves every field null for setters to fill. ProductRetailAdapter and
 * ChooseRetailAdapter read it to draw rows, and ProductRetailAdapter treats a negative saleAmount
 * as a returned item.
 */
package com.selretix.clothjxc.retail;

import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.ProductWithStyle;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductRetail {
    private Long id; //记录id
    private String barCode; //货品条码
    private String color; //颜色
    private String size; //尺寸
    private Integer stockAmount; //库存
    private String name; //款名
    private String style_number; //款号
    private Long styleId;//款式id
    private BigDecimal salePrice; //标准售价

    private Long saleOrderId; //销售订单
    /**
     * Together with salePrice this gives the row total in ProductRetailAdapter; a negative count
     * gives a negative total, e.g. 59.90 × −1 = −59.90.
     */
    private Integer saleAmount; //销售数量
    private BigDecimal discount; //折扣[款式的商品折扣]
    private String discountReason; //调价原因
    private ArrayList<String> pictures; //款式图片
    private BigDecimal couponDiscount; //优惠券抵扣金额

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Integer getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(Integer stockAmount) {
        this.stockAmount = stockAmount;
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

    public Long getStyleId() {
        return styleId;
    }

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public Long getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(Long saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    public Integer getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(Integer saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getDiscountReason() {
        return discountReason;
    }

    public void setDiscountReason(String discountReason) {
        this.discountReason = discountReason;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    public BigDecimal getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(BigDecimal couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    /**
     * Copies the display fields from the style-joined product and starts the line at quantity 1
     * with discount 0.0; id, saleOrderId, discountReason and couponDiscount stay null.
     */
    public ProductRetail(ProductWithStyle productWithStyle) {
        this.barCode = productWithStyle.getBarCode();
        this.color = productWithStyle.getColor();
        this.size = productWithStyle.getSize();
        this.stockAmount = productWithStyle.getStockAmount();
        this.name = productWithStyle.getName();
        this.style_number = productWithStyle.getStyle_number();
        this.styleId = productWithStyle.getStyleId();
        this.salePrice = productWithStyle.getSalePrice();
        this.saleAmount = 1;
        this.discount = BigDecimal.valueOf(0.0);
        this.pictures = productWithStyle.getPictureUrls();
    }

    /**
     * Builds a line from a bare product. Name, style number, sale price and pictures are not set
     * and stay null, so salePrice must be set before ProductRetailAdapter draws the row, because
     * that adapter multiplies it.
     */
    public ProductRetail(ProductEntity product) {
        this.barCode = product.getBarCode();
        this.color = product.getColor();
        this.size = product.getSize();
        this.stockAmount = product.getStockAmount();
        this.styleId = product.getStyleId();
        // Stock of 0 or less starts the line at quantity 0 instead of 1; for example, stock −2
        // gives 0 and stock 3 gives 1.
        if (product.getStockAmount() <= 0) {
            this.saleAmount = 0;
        }else{
            this.saleAmount = 1;
        }
        // Discount starts at 1 here, while the other constructor starts it at 0.0.
        this.discount = BigDecimal.ONE;
    }

    public ProductRetail() {

    }

    @Override
    public String toString() {
        // Omits pictures and couponDiscount, so two lines that differ only in those fields print
        // the same.
        return "ProductRetail{" +
                "id=" + id +
                ", barCode='" + barCode + '\'' +
                ", color='" + color + '\'' +
                ", size='" + size + '\'' +
                ", stockAmount=" + stockAmount +
                ", name='" + name + '\'' +
                ", style_number='" + style_number + '\'' +
                ", styleId=" + styleId +
                ", salePrice=" + salePrice +
                ", saleOrderId=" + saleOrderId +
                ", saleAmount=" + saleAmount +
                ", discount=" + discount +
                ", discountReason='" + discountReason + '\'' +
                '}';
    }

}
