/*
 * Carries one product line of a stock adjustment order: the barcode and how many units it changes,
 * plus its own id and the order id. The constructor builds it from a ProductAdjust.
 */
package com.selretix.clothjxc.stockadjust;

//库存调整详情实体
public class StockAdjustDetailEntity {

    private Long id;//调整单详情id
    private Long adjustOrderId;//调整单id
    private String barcode;//条码
    private Integer adjustAmount;//调整数量

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAdjustOrderId() {
        return adjustOrderId;
    }

    public void setAdjustOrderId(Long adjustOrderId) {
        this.adjustOrderId = adjustOrderId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Integer getAdjustAmount() {
        return adjustAmount;
    }

    public void setAdjustAmount(Integer adjustAmount) {
        this.adjustAmount = adjustAmount;
    }

    /**
     * Copies only the count and the barcode. The id and adjustOrderId stay null until set, so the
     * caller must attach the order id before the line is tied to an order.
     */
    public StockAdjustDetailEntity(ProductAdjust productAdjust) {
        this.adjustAmount = productAdjust.getAdjustAmount();
        this.barcode = productAdjust.getBarCode();
    }

}
