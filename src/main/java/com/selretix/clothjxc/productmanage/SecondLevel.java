/*
 * Wraps one ColorAndSizeAttr as a second-level row of a BaseQuickAdapter multi-type list, with a
 * getter, a setter and a debug toString around the single wrapped field.
 */
package com.selretix.clothjxc.productmanage;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;

//二级列表项，itemType 为 1
public class SecondLevel implements MultiItemEntity {
    ColorAndSizeAttr second_level;

    public SecondLevel(ColorAndSizeAttr second_level) {
        super();
        this.second_level = second_level;
    }

    public ColorAndSizeAttr getSecond_level() {
        return second_level;
    }

    public void setSecond_level(ColorAndSizeAttr second_level) {
        this.second_level = second_level;
    }

    @Override
    public String toString() {
        return "SecondLevel{" +
                "second_level=" + second_level +
                '}';
    }

    @Override
    public int getItemType() {
        // The fixed type 1 marks every instance as a second-level row when the adapter maps item
        // types to layouts.
        return 1;
    }
}
