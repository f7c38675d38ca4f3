/*
 * Holds one style's stock statistics: ids, name, style and article numbers, stock and purchase
 * counts, cost and sale prices, and picture URLs. BrowseStockProductAdapter reads these to build a
 * row. The constructor takes the counts as Long and narrows them to int.
 */
package com.selretix.clothjxc.stockstatistics;

import java.math.BigDecimal;
import java.util.ArrayList;

//货品库存信息实体（按货号显示，例如：一件卫衣占一个位置）
public class StatisticsArticle {

    Long style_id;//主键
    String article_number;//货号
    String name;//名称
    String style_number;//款号
    int stock_amount;//库存
    int purchase_amount;//进货数量
    /**
     * BrowseStockProductAdapter treats a value of -999 as a hidden cost and shows **** in its
     * place.
     */
    BigDecimal cost_price;//进货价格
    BigDecimal sale_price;//销售价格
    /**
     * Only the first entry is displayed by BrowseStockProductAdapter. A null or empty list gets
     * the placeholder image.
     */
    ArrayList<String> pictures;//图片Url

    /**
     * The parameter order differs from the field order, and article_number comes last. A null
     * stockAmount or purchaseAmount throws NullPointerException when intValue is called.
     */
    public StatisticsArticle(Long style_id, String name, String style_number, Long stockAmount,Long purchaseAmount, BigDecimal cost_price, BigDecimal sale_price,ArrayList<String> pictures,String article_number) {
        this.style_id = style_id;
        this.name = name;
        this.style_number = style_number;
        // intValue keeps only the low 32 bits, so 3000000000L becomes -1294967296. Counts are
        // assumed to fit in an int.
        this.stock_amount = stockAmount.intValue();
        this.purchase_amount=purchaseAmount.intValue();
        this.cost_price = cost_price;
        this.sale_price = sale_price;
        this.pictures=pictures;
        this.article_number=article_number;
    }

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

    public int getPurchase_amount() {
        return purchase_amount;
    }

    public void setPurchase_amount(int purchase_amount) {
        this.purchase_amount = purchase_amount;
    }

    public BigDecimal getCost_price() {
        return cost_price;
    }

    public void setCost_price(BigDecimal cost_price) {
        this.cost_price = cost_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    public String getArticle_number() {
        return article_number;
    }

    public void setArticle_number(String article_number) {
        this.article_number = article_number;
    }

    @Override
    public String toString() {
        // The purchase count appears under the label sale_amount, so log text shows it under that
        // name.
        return "StatisticsArticle{" +
                "style_id=" + style_id +
                ", name='" + name + '\'' +
                ", style_number='" + style_number + '\'' +
                ", stock_amount=" + stock_amount +
                ", sale_amount=" + purchase_amount +
                ", cost_price=" + cost_price +
                ", sale_price=" + sale_price +
                ", pictures=" + pictures +
                ", article_number='" + article_number + '\'' +
                '}';
    }
}
