/*
 * Renders color choices. Each row shows the color name and the count for that color, and is
 * highlighted by the item's is_selected flag.
 */
package com.selretix.clothjxc.chooseproduct;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.purchase.ColorAndSizeAndNumber;

import java.util.List;

public class SupplierChooseColorAdapter extends BaseQuickAdapter<ColorAndSizeAndNumber, BaseViewHolder> {

    /**
     * The same list reference that was given to the super constructor.
     */
    List<ColorAndSizeAndNumber> colorAndSizeAndNumbers;
    int type; //厂商：1，销售：2,查看：3

    public SupplierChooseColorAdapter(int layoutResId, @Nullable List<ColorAndSizeAndNumber> data, int type) {
        super(layoutResId, data);
        colorAndSizeAndNumbers = data;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, ColorAndSizeAndNumber item) {
        helper.setText(R.id.tv_color, item.getColor());
        // toString on an int, so the count must not be null here.
        helper.setText(R.id.tv_color_number, Integer.toString(item.getNumber_this_color()));
        // Selected rows get a gray background with white text, and other rows get white with black
        // text. Both branches set a color, so a recycled row never keeps the previous item's
        // highlight.
        helper.setBackgroundColor(R.id.tv_color, item.is_selected ? Color.GRAY : Color.WHITE);
        helper.setTextColor(R.id.tv_color, item.is_selected ? Color.WHITE : Color.BLACK);
    }
}
