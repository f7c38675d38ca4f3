/*
 * Shows each ChooseCategory with its name, its count and a checkbox bound to its choice flag, and
 * forwards checkbox taps as child clicks.
 */
package com.selretix.clothjxc.stockCheck;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class ChooseCategoryAdapter extends BaseQuickAdapter<ChooseCategory, BaseViewHolder> {

    List<ChooseCategory> chooseCategories;

    public ChooseCategoryAdapter(List<ChooseCategory> chooseCategories) {
        super(R.layout.item_choose_category, chooseCategories);
        this.chooseCategories = chooseCategories;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChooseCategory chooseCategory) {
        baseViewHolder.setText(R.id.tv_category_name,chooseCategory.getCategory_name());
        // toString is called on the amount, so a category built with the no-arg constructor needs
        // setAmount before it is listed.
        baseViewHolder.setText(R.id.tv_category_amount,chooseCategory.getAmount().toString());
        // The box is set from choice on each bind, so a tap handler must update the flag for it to
        // survive scrolling.
        baseViewHolder.setChecked(R.id.cb_stock_check,chooseCategory.choice);
        baseViewHolder.addOnClickListener(R.id.cb_stock_check);
    }
}
