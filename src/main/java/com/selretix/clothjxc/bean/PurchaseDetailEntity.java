/*
 * Models one line of a purchase or wholesale order: a style, colour, size, barcode and quantity
 * under an account and order. Three static factories flatten colour-grouped lists of sizes and
 * quantities into one entity per colour and size. The ProductEntity constructor makes a
 * zero-quantity wholesale line from a product, and the copy constructor duplicates a line's
 * product and quantity fields. Fields are public as well as exposed through getters and setters,
 * so code may write them either way.
 */
package com.selretix.clothjxc.bean;

import com.selretix.clothjxc.chooseproduct.PurchaseDetailEntityWithShop;
import com.selretix.clothjxc.purchase.ColorAndSizeAndNumber;
import com.selretix.clothjxc.purchase.SizeAndNumber;
import com.selretix.clothjxc.purchase.SizeAndNumberWithShop;
import com.selretix.clothjxc.wholesale.ColorAndSizeAndNumberWholesale;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDetailEntity {
    /**账号id*/
    public Long accountId;
    /**
     * 进货订单id
     * */
    public Long purchaseOrderId;
    /**
     * 款号id
     * */
    public Long styleId;
    /**进货数量*/
    public Integer purchaseAmount;
    /**条码*/
    public String barCode;
    /**颜色*/
    public String color;
    /**尺码*/
    public String size;
    /**类型*/
    public Integer purchaseType;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(Long purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public Long getStyleId() {
        return styleId;
    }

    public void setStyleId(Long styleId) {
        this.styleId = styleId;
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

    public Integer getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(Integer purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Integer purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * Copies accountId, purchaseAmount, barCode, color, size and styleId. purchaseOrderId and
     * purchaseType are not copied and stay null in the new entity.
     */
    public PurchaseDetailEntity(PurchaseDetailEntity entity) {
        this.accountId = entity.getAccountId();
        this.purchaseAmount = entity.getPurchaseAmount();
        this.barCode = entity.getBarCode();
        this.color = entity.getColor();
        this.size = entity.getSize();
        this.styleId = entity.getStyleId();
    }
    /**
     * The static factories need this constructor, because they create an empty entity and then
     * fill it through setters.
     */
    public PurchaseDetailEntity(){
    }

    @Override
    public String toString() {
        // purchaseAmount is printed inside single quotes like the string fields, even though it is
        // an Integer.
        return "PurchaseDetailEntity{" +
                "accountId=" + accountId +
                ", purchaseOrderId=" + purchaseOrderId +
                ", styleId=" + styleId +
                ", barCode='" + barCode + '\'' +
                ", color='" + color + '\'' +
                ", size='" + size + '\'' +
                ", purchaseAmount='" + purchaseAmount + '\'' +
                ", purchaseType=" + purchaseType +
                '}';
    }

    /**
     * 封装进货单明细对象
     * @param list
     * @return  订单详情list
     */
    public static ArrayList<PurchaseDetailEntity> getPurchaseDetail(List<ColorAndSizeAndNumber> list){
        // The result is always a new list, so callers get an empty list, never null, when the
        // input is null or empty.
        ArrayList<PurchaseDetailEntity> detailEntities = new ArrayList<>();
        if(list != null && list.size()!=0){
            for (ColorAndSizeAndNumber number : list) {
                String color = number.getColor();
                // Each size entry under a colour becomes its own entity, so two colours with three
                // sizes each yield six entities, in input order. Only color, size, barcode and
                // amount are set here. accountId, styleId, purchaseOrderId and purchaseType stay
                // null for the caller to fill.
                for (SizeAndNumber sn : number.getSizeAndNumbers()) {
                    PurchaseDetailEntity entity = new PurchaseDetailEntity();
                    //需要传进货数据
                    entity.setColor(color);
                    entity.setSize(sn.getSize());
                    entity.setBarCode(sn.getBarCode());
                    entity.setPurchaseAmount(sn.getNumber());
                    detailEntities.add(entity);
                }
            }
        }
        return detailEntities;
    }
    //封装进货单明细对象(带店铺id)
    public static ArrayList<PurchaseDetailEntityWithShop> getPurchaseDetailWithShop(List<ColorAndSizeAndNumber> list){
        // Uses the same colour-then-size flattening as getPurchaseDetail, but produces
        // PurchaseDetailEntityWithShop items so each line can also carry a shop id.
        ArrayList<PurchaseDetailEntityWithShop> detailEntities = new ArrayList<PurchaseDetailEntityWithShop>();
        if(list != null && list.size()!=0){
            for (ColorAndSizeAndNumber number : list) {
                String color = number.getColor();
                for (SizeAndNumber sn : number.getSizeAndNumbers()) {
                    PurchaseDetailEntityWithShop entity = new PurchaseDetailEntityWithShop();
                    //需要传进货数据
                    entity.setColor(color);
                    entity.setSize(sn.getSize());
                    entity.setBarCode(sn.getBarCode());
                    entity.setPurchaseAmount(sn.getNumber());
                    // Only size entries that are SizeAndNumberWithShop supply a shop id. A plain
                    // SizeAndNumber still produces a line, but its shop id is left unset.
                    if(sn instanceof SizeAndNumberWithShop)
                    entity.setShopId(((SizeAndNumberWithShop) sn).getShopId());
                    detailEntities.add(entity);
                }
            }
        }
        return detailEntities;
    }
    /**
     * 由批发的颜色尺码数量封装明细对象
     * @param list
     * @return  订单详情list
     */
    public static ArrayList<PurchaseDetailEntity> getPurchaseDetail2(List<ColorAndSizeAndNumberWholesale> list){
        // Applies the same flattening to the wholesale input types, reading the barcode through
        // the wholesale type's getBarcode accessor. A null or empty list again yields an empty
        // result.
        ArrayList<PurchaseDetailEntity> detailEntities = new ArrayList<>();
        if(list != null && list.size()!=0){
            for (ColorAndSizeAndNumberWholesale number : list) {
                String color = number.getColor();
                for (SizeAndNumberWholesale sn : number.getSizeAndNumbers()) {
                    PurchaseDetailEntity entity = new PurchaseDetailEntity();
                    //需要传进货数据
                    entity.setColor(color);
                    entity.setSize(sn.getSize());
                    entity.setBarCode(sn.getBarcode());
                    entity.setPurchaseAmount(sn.getNumber());
                    detailEntities.add(entity);
                }
            }
        }
        return detailEntities;
    }
    //由商品对象生成批发明细
    public PurchaseDetailEntity(ProductEntity entity){
        this.setAccountId(entity.getAccountId());
        this.setStyleId(entity.getStyleId());
        this.setPurchaseAmount(0);//数量置0
        this.setPurchaseType(2);//批发
        this.setBarCode(entity.getBarCode());
        this.setColor(entity.getColor());
        this.setSize(entity.getSize());
    }
}
