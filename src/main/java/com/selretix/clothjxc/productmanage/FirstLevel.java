/*
 * Wraps one ColorAndSizeAttr as the top, expandable row of a two-level list whose children are
 * SecondLevel items. Its expanded state and child list come from AbstractExpandableItem.
 */
package com.selretix.clothjxc.productmanage;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;

public class FirstLevel extends AbstractExpandableItem<SecondLevel> implements MultiItemEntity {

    public ColorAndSizeAttr first_level;
    public FirstLevel(ColorAndSizeAttr first_level) {
        this.first_level = first_level;
    }

    public ColorAndSizeAttr getFirst_level() {
        return first_level;
    }

    public void setFirst_level(ColorAndSizeAttr first_level) {
        this.first_level = first_level;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        // This value must stay 0 to match addItemType(0, R.layout.item_first_level) in
        // ManageAdapter; any other value has no registered layout.
        return 0;
    }

    @Override
    public String toString() {
        return "FirstLevel{" +
                "first_level=" + first_level +
                '}';
    }
}
