/*
 * Binds one color chip per ColorAndSizeAndNumber, showing its name and total quantity, and marks
 * the selected chip with a gray background, white text and a delete icon. In type 3 the delete
 * icon stays hidden even when the chip is selected; delete and print taps reach the host as child
 * clicks.
 */
package com.selretix.clothjxc.purchase;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.List;

public class ChooseColorAdapter extends BaseQuickAdapter<ColorAndSizeAndNumber, BaseViewHolder> {
    List<ColorAndSizeAndNumber> colorAndSizeAndNumbers;

    public ChooseColorAdapter(int layoutResId, List<ColorAndSizeAndNumber> data, int type) {
        super(layoutResId, data);
        colorAndSizeAndNumbers = data;
        this.type = type;
    }

    int type;

    @Override
    protected void convert(BaseViewHolder helper, ColorAndSizeAndNumber item) {
        helper.setText(R.id.tv_color, item.getColor());
        helper.setText(R.id.tv_color_number, Integer.toString(item.getNumber_this_color()));
        helper.setBackgroundColor(R.id.tv_color, item.is_selected ? Color.GRAY : Color.WHITE);
        helper.setVisible(R.id.iv_delete, item.is_selected);
        helper.setVisible(R.id.iv_delete, (type != 3) && item.is_selected);
        helper.setTextColor(R.id.tv_color, item.is_selected ? Color.WHITE : Color.BLACK);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.btn_print);
        // The print label takes its attribute name from the "color" entry of
        // MySharePreference.getAttr(), read again on every bind.
        helper.setText(R.id.btn_print, "打印全部" + MySharePreference.getAttr().get("color"));
    }
}
