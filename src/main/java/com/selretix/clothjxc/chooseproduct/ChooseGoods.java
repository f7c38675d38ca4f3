/*
 * Groups one chosen product with the purchase detail lines picked for it. Each line is a
 * color/size entry that also carries a shop id. getAmount adds up the quantities across those
 * lines, and the list adapters use that sum for the quantity and total shown.
 */
package com.selretix.clothjxc.chooseproduct;

import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;

import java.util.ArrayList;

/**
 *
 * 维护一个选择的商品的所有信息
 *
 *
 */

public class ChooseGoods {
    public StatisticsArticleWithSize getStatisticsArticleWithSize() {
        return statisticsArticleWithSize;
    }

    public void setStatisticsArticleWithSize(StatisticsArticleWithSize statisticsArticleWithSize) {
        this.statisticsArticleWithSize = statisticsArticleWithSize;
    }

    /**
     * Style-level data for the chosen product. ChooseGoodsAdapter reads its sale price, name and
     * pictures.
     */
    StatisticsArticleWithSize statisticsArticleWithSize;

    public ArrayList<PurchaseDetailEntityWithShop> getPurchaseDetailEntities() {
        return purchaseDetailEntities;
    }

    public void setPurchaseDetailEntities(ArrayList<PurchaseDetailEntityWithShop> purchaseDetailEntities) {
        this.purchaseDetailEntities = purchaseDetailEntities;
    }

    /**
     * Detail lines for this product. The list must be set before getAmount is called.
     */
    ArrayList<PurchaseDetailEntityWithShop> purchaseDetailEntities;

    /**
     * Adds purchaseAmount over every line, e.g. lines of 2 and 3 give 5. An empty list gives 0. A
     * null list, or a line with a null amount, throws NullPointerException during unboxing.
     */
    public Integer getAmount() {
        Integer amount = 0;
        for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities) {
            amount += purchaseDetailEntity.getPurchaseAmount();
        }
        return amount;
    }

    @Override
    public String toString() {
        return "ChooseGoods{" +
                "statisticsArticleWithSize=" + statisticsArticleWithSize +
                ", purchaseDetailEntities=" + purchaseDetailEntities +
                '}';
    }
}
