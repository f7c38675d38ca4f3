/*
 * Binds each color entry of a wholesale pick list to a chip showing the color and its total count,
 * with inverted colors for the selected entry.
 */
package com.selretix.clothjxc.wholesale;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class ChooseWholesaleColorAdapter extends BaseQuickAdapter<ColorAndSizeAndNumberWholesale, BaseViewHolder> {
    List<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales;
    int type;

    public ChooseWholesaleColorAdapter(List<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales, int type) {
        super(R.layout.item_wholesale_color, colorAndSizeAndNumberWholesales);
        this.colorAndSizeAndNumberWholesales = colorAndSizeAndNumberWholesales;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, ColorAndSizeAndNumberWholesale item) {
        helper.setText(R.id.tv_color, item.getColor());
        helper.setText(R.id.tv_color_number, Integer.toString(item.getNumber_this_color()));
        // Selected rows get a gray background with white text; others get white with black text.
        helper.setBackgroundColor(R.id.tv_color, item.isIs_selected() == true ? Color.GRAY : Color.WHITE);
        helper.setVisible(R.id.iv_delete, item.isIs_selected());
        // The delete icon is visible only on the selected color, and never when type is 3.
        helper.setVisible(R.id.iv_delete, item.isIs_selected() && type != 3);
        helper.setTextColor(R.id.tv_color, item.isIs_selected() == true ? Color.WHITE : Color.BLACK);
        helper.addOnClickListener(R.id.iv_delete);
    }
}
