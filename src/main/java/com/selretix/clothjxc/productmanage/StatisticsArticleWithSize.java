/*
 * Read-only summary of one style. It has getters only, so its fields can be filled only by
 * reflection, as a JSON parser does.
 */
package com.selretix.clothjxc.productmanage;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One style with its stock summed over the chosen shops, its prices, pictures and the sizes and
 * colours it comes in (comma lists). launch 1 = on the mini program.
 */
public class StatisticsArticleWithSize {
    private Long style_id;
    private String name;
    private String style_number;
    private String article_number;
    private String first_category;
    private String second_category;
    private String size;
    private String color;
    /**
     * The amounts are boxed Long, so they read as null when absent, and unboxing such a null into
     * a long throws NullPointerException.
     */
    private Long stock_amount;
    private Long sale_amount;
    /**
     * Prices are BigDecimal, so money keeps its exact decimal value. original_sale_price is kept
     * apart from sale_price.
     */
    private BigDecimal cost_price;
    private BigDecimal sale_price;
    private BigDecimal original_sale_price;
    private ArrayList<String> pictures;
    private String remark;
    /**
     * launch is a plain int, so it reads as 0, not 1, when absent.
     */
    private int launch;

    public Long getStyle_id() {
        return style_id;
    }

    public String getName() {
        return name;
    }

    public String getStyle_number() {
        return style_number;
    }

    public String getArticle_number() {
        return article_number;
    }

    public String getFirst_category() {
        return first_category;
    }

    public String getSecond_category() {
        return second_category;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public Long getStock_amount() {
        return stock_amount;
    }

    public Long getSale_amount() {
        return sale_amount;
    }

    public BigDecimal getCost_price() {
        return cost_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public BigDecimal getOriginal_sale_price() {
        return original_sale_price;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public String getRemark() {
        return remark;
    }

    public int getLaunch() {
        return launch;
    }
}
