/*
 * Data holder for a stock-check order. The creating side fills the shop, create and start times,
 * status and categories through setters, while id, result and adjust have getters only. Every
 * field is boxed, so a value absent from the source stays null, and unboxing it would throw.
 */
package com.selretix.clothjxc.bean;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * A stock-check order: the shop, the categories it counts, its status (1 waiting, 2 counting,
 * 3 finished), the result (counted minus stock) and whether the result was adjusted (0 = adjusted).
 */
public class CheckOrderEntity {
    private Long id;
    private Long shopId;
    private Timestamp createTime;
    private Timestamp startTime;
    private Integer status;
    private Integer result;
    private Integer adjust;
    /**
     * The category names to count. The setter stores the caller's list itself, so later changes to
     * that list show here.
     */
    private ArrayList<String> productCategory;

    public Long getId() {
        return id;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getResult() {
        return result;
    }

    public Integer getAdjust() {
        return adjust;
    }

    public ArrayList<String> getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ArrayList<String> productCategory) {
        this.productCategory = productCategory;
    }
}
