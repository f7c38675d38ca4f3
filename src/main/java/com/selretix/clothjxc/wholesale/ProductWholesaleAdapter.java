/*
 * Binds ProductWholesale rows into list items showing the name, the bracketed style number, unit
 * price, piece count and total, with the first picture loaded through Glide. Clicks on the delete,
 * modify-amount and picture views are registered with BaseQuickAdapter, so the hosting screen
 * receives them through its child-click listener. The type passed in decides whether the two edit
 * buttons are shown.
 */
package com.selretix.clothjxc.wholesale;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.button.MaterialButton;
import com.selretix.clothjxc.R;

import java.util.ArrayList;
import java.util.List;

public class ProductWholesaleAdapter extends BaseQuickAdapter<ProductWholesale, BaseViewHolder> {

    Context mContext;
    List<ProductWholesale> productWholesales;
    /**
     * Fixed for the adapter's lifetime, so every item gets the same button visibility.
     */
    int type;

    public ProductWholesaleAdapter(int layoutResId, List<ProductWholesale> data, int type, Context context) {
        super(layoutResId, data);
        this.productWholesales = data;
        this.type = type;
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductWholesale item) {


        helper.setText(R.id.tv_name,item.getProduct_name());
        helper.setText(R.id.tv_style_number,"["+item.getStyle_number()+"]");
        // toString is called on price, amount and total, so every row bound here needs all three
        // non-null.
        helper.setText(R.id.tv_sale_price,"单价："+item.getSale_price().toString());
        helper.setText(R.id.tv_amount, "件数："+item.getSale_amount().toString());
        helper.setText(R.id.tv_sum_product, "总价："+item.getTotal_sale_price().toString());
        helper.addOnClickListener(R.id.mb_delete);
        helper.addOnClickListener(R.id.mb_modify_amount);

        MaterialButton mb_delete = helper.getView(R.id.mb_delete);
        MaterialButton mb_modify_amount = helper.getView(R.id.mb_modify_amount);
        ImageView iv_product_picture = helper.getView(R.id.iv_product_picture);

        //图片
        if (item.getPictures() != null && item.getSale_details().size()!= 0){
            ArrayList<String> pictures = item.getPictures();
            if (pictures != null && pictures.size() != 0){
                Glide.with(mContext)
                        .load(pictures.get(0))
                        .into(iv_product_picture);
            }
        }


        //type为4时隐藏删除按钮和编辑按钮
        if (type == 4){

            // GONE also removes the space the buttons took in the layout.
            mb_modify_amount.setVisibility(View.GONE);
            mb_delete.setVisibility(View.GONE);

        }

        helper.addOnClickListener(R.id.iv_product_picture);

    }
}
