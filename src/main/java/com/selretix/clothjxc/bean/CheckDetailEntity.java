/*
 * Holds one line of a check order: its own id, the id of the order it belongs to, a barcode and
 * two counts, stockAmount and checkAmount. It is a plain holder with getters, setters and a
 * toString that prints all five fields.
 */
package com.selretix.clothjxc.bean;

public class CheckDetailEntity {
    private Long id;

    private Long checkOrderId;

    private String barcode;

    /**
     * Both counts are boxed Integers, so either may be null when not set; unboxing them for
     * arithmetic such as checkAmount - stockAmount needs a null check first.
     */
    private Integer stockAmount;

    private Integer checkAmount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCheckOrderId() {
        return checkOrderId;
    }

    public void setCheckOrderId(Long checkOrderId) {
        this.checkOrderId = checkOrderId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Integer getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(Integer stockAmount) {
        this.stockAmount = stockAmount;
    }

    public Integer getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(Integer checkAmount) {
        this.checkAmount = checkAmount;
    }

    @Override
    public String toString() {
        return "CheckDetailEntity{" +
                "id=" + id +
                ", checkOrderId=" + checkOrderId +
                ", barcode='" + barcode + '\'' +
                ", stockAmount=" + stockAmount +
                ", checkAmount=" + checkAmount +
                '}';
    }
}
