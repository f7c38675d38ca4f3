/*
 * Binds each ChooseGoods to a row of item_choose_product: quantity, unit price, name, line total
 * and the first picture. The product picture, delete button and modify button are registered as
 * child click targets, so the screen that owns the adapter handles those clicks through
 * BaseQuickAdapter's child-click listener.
 */
package com.selretix.clothjxc.chooseproduct;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.util.List;

public class ChooseGoodsAdapter extends BaseQuickAdapter<ChooseGoods,BaseViewHolder> {
    public ChooseGoodsAdapter(int layoutResId, @Nullable List<ChooseGoods> data) {
        super(R.layout.item_choose_product,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseGoods item) {
        ImageView pictureImageView = helper.getView(R.id.iv_product_picture);
        // The total is the unit sale price times the summed quantity. For example, 59.90 with
        // lines of 1 and 2 gives 59.90 × 3 = 179.70. getAmount is called twice per bind and walks
        // the detail list each time.
        helper.setText(R.id.tv_amount,"数量：" + item.getAmount())
                .setText(R.id.tv_cost,"单价：" + TypeChange.DecimalToString(item.getStatisticsArticleWithSize().getSale_price()))
                .setText(R.id.tv_product_name,item.getStatisticsArticleWithSize().getName())
                .setText(R.id.tv_sale_price,"总价：" + TypeChange.DecimalToString(item.getStatisticsArticleWithSize().getSale_price().multiply(BigDecimal.valueOf(item.getAmount()))));
        // A null or empty picture list shows the alert drawable as a placeholder. Otherwise only
        // the first picture is loaded.
        if(item.getStatisticsArticleWithSize().getPictures() == null || item.getStatisticsArticleWithSize().getPictures().size() == 0){
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(pictureImageView);
        }else {
            Glide.with(mContext).load(item.getStatisticsArticleWithSize().getPictures().get(0)).into(pictureImageView);
        }
        helper.addOnClickListener(R.id.iv_product_picture);
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.btn_modify);
    }
}
