/*
 * Pairs a style with a quantity and a restock flag called buhuo. A new instance holds an empty
 * StyleEntity, number 0 and buhuo 1, so the style starts non-null.
 */
package com.selretix.clothjxc.bean;

public class StyleAndNumber {
    StyleEntity styleEntity = new StyleEntity();
    int number = 0;//数量
    int buhuo = 1;//是否为补货品，默认是补货品

    public StyleEntity getStyleEntity() {
        return styleEntity;
    }

    public void setStyleEntity(StyleEntity styleEntity) {
        this.styleEntity = styleEntity;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getBuhuo() {
        return buhuo;
    }

    public void setBuhuo(int buhuo) {
        this.buhuo = buhuo;
    }
}
