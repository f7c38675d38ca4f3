/*
 * Groups what one product style needs while a purchase is being built: a StyleAndNumber holding
 * the StyleEntity and a count, the per-size ProductEntity list, the pictures to show and the
 * PurchaseDetailEntity rows. The number and style accessors read and write through the shared
 * styleAndNumber object, so swapping it with setStyleAndNumber changes what they return. Identity
 * rests on the StyleEntity alone, so lists and sets treat two instances for the same style as one
 * entry.
 */
package com.selretix.clothjxc.purchase;

import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.bean.StyleAndNumber;
import com.selretix.clothjxc.bean.StyleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductCreate{
//    需要展示的商品信息
    StyleAndNumber styleAndNumber = new StyleAndNumber();
//    一个款(StyleEntity)下的不同尺码的库存(ProductEntity)
    ArrayList<ProductEntity> productEntities = new ArrayList<>();
//    用于展示的商品图片
    List<ProductPictureToShow> productPictureToShows = new ArrayList<>();

    /**
     * ProductToShowAdapter scans these rows, and any row with purchase type 2 makes it show the
     * item's tv_bu view.
     */
    ArrayList<PurchaseDetailEntity> purchaseDetailEntities = new ArrayList<>();
    /**
     * A value of 2 also makes ProductToShowAdapter show tv_bu; it starts at 0 until setBuhuo is
     * called.
     */
    int buhuo;



    public StyleAndNumber getStyleAndNumber() {
        return styleAndNumber;
    }

    public void setStyleAndNumber(StyleAndNumber styleAndNumber) {
        this.styleAndNumber = styleAndNumber;
    }

    /**
     * Every style and number accessor dereferences styleAndNumber, so it must not be set to null.
     */
    public int getNumber() {
        return styleAndNumber.getNumber();
    }
    public void setNumber(int number) {
        styleAndNumber.setNumber(number);
    }

    public StyleEntity getStyleEntity() {
        return styleAndNumber.getStyleEntity();
    }

    public void setStyleEntity(StyleEntity styleEntity) {
        styleAndNumber.setStyleEntity(styleEntity);
    }

    public ArrayList<ProductEntity> getProductEntities() {
        return productEntities;
    }
    public void setProductEntities(ArrayList<ProductEntity> productEntities) {
        this.productEntities = productEntities;
    }
    public List<ProductPictureToShow> getProductPictureToShows() {
        return productPictureToShows;
    }
    public void setProductPictureToShows(List<ProductPictureToShow> productPictureToShows) {
        this.productPictureToShows = productPictureToShows;
    }

    public ArrayList<PurchaseDetailEntity> getPurchaseDetailEntities() {
        return purchaseDetailEntities;
    }

    public void setPurchaseDetailEntities(ArrayList<PurchaseDetailEntity> purchaseDetailEntities) {
        this.purchaseDetailEntities = purchaseDetailEntities;
    }

    @Override
    public String toString() {
        return "ProductCreate{" +
                "styleEntity=" + styleAndNumber.getStyleEntity() +
                ", productEntities=" + productEntities +
                ", purchaseDetailEntities=" + purchaseDetailEntities +
                ", productPictureToShows=" + productPictureToShows +
                '}';
    }

    /**
     * Only the StyleEntity is compared, by its own equals: two instances with the same style but
     * counts 3 and 5 are equal, so list.contains or indexOf finds either one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductCreate that = (ProductCreate) o;
        return Objects.equals(styleAndNumber.getStyleEntity(), that.styleAndNumber.getStyleEntity());
    }

    /**
     * Matches equals by hashing only the StyleEntity, so changing the style while the object sits
     * in a hash set leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(styleAndNumber.getStyleEntity());
    }

    public int getBuhuo() {
        return buhuo;
    }

    public void setBuhuo(int buhuo) {
        this.buhuo = buhuo;
    }
}
