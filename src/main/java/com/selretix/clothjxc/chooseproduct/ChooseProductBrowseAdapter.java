/*
 * Binds ChooseProductBrowse items to item_choose_product_browse rows with labeled cost, total
 * cost, name, quantity and style number. It loads the first image URL, or a placeholder when there
 * is none, and makes the picture clickable as a child view.
 */
package com.selretix.clothjxc.chooseproduct;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.util.List;

public class ChooseProductBrowseAdapter extends BaseQuickAdapter<ChooseProductBrowse, BaseViewHolder> {

    /**
     * Holds the same list reference given to the super constructor, so changes made through the
     * adapter's data are visible here as well.
     */
    List<ChooseProductBrowse> chooseProductBrowses;
    Context mContext;
    public ChooseProductBrowseAdapter(int layoutResId, @Nullable List<ChooseProductBrowse> data, Context context) {
        super(R.layout.item_choose_product_browse, data);
        chooseProductBrowses = data;
        // Glide loads in convert use the context passed here.
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseProductBrowse item) {
        // Total cost is cost price times quantity, e.g. 30 × 4 = 120, shown with the 元 suffix. A
        // null cost price or amount throws during binding.
        helper.setText(R.id.tv_cost,"单价：" + TypeChange.DecimalToString(item.getCostPrice()) + "元")
                .setText(R.id.tv_total_cost,"总价：" + TypeChange.DecimalToString(item.getCostPrice().multiply(BigDecimal.valueOf(item.getAmount()))) + "元")
                .setText(R.id.tv_product_name,"名称：" + item.getName())
                .setText(R.id.tv_amount, "数量：" + item.getAmount() + "件")
                .setText(R.id.tv_style_number, "款号：" + item.getStyleNumber())
        ;

        ImageView imageView = helper.getView(R.id.iv_product_picture);
        // Null and empty URL lists are treated the same and fall back to the placeholder drawable.
        if (item.getUrls() == null || item.getUrls().size() == 0){
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(imageView);
        }else{
            Log.d(TAG, "convert: 有图片");
            Glide.with(mContext).load(item.getUrls().get(0)).into(imageView);
        }
        // Only the picture is registered, so it is the only child-click event this row sends.
        helper.addOnClickListener(R.id.iv_product_picture);
    }
}
