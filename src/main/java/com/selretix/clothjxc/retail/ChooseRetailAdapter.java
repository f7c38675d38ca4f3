/*
 * Binds each ProductRetail in a product-picking list: name with barcode, colour and size, stock,
 * unit price, and the first style picture, which Glide loads with the context passed in. Unlike
 * ProductRetailAdapter, it registers no click listeners on row children.
 */
package com.selretix.clothjxc.retail;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class ChooseRetailAdapter extends BaseQuickAdapter<ProductRetail, BaseViewHolder> {
    List<ProductRetail> productRetails;
    Context context;
    public ChooseRetailAdapter(int layoutResId, List<ProductRetail> data, Context context) {
        super(layoutResId, data);
        this.productRetails = data;
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, ProductRetail item) {
        helper.setText(R.id.tv_name, item.getName() + " " + item.getBarCode());
        // Colour and size sit in separate views that together read as a bracketed pair; for
        // example, [Red and M] display as [Red M].
        helper.setText(R.id.tv_color, "[" + item.getColor());
        helper.setText(R.id.tv_size, item.getSize() + "]");
        helper.setText(R.id.tv_stock, "库存：" + item.getStockAmount());
        helper.setText(R.id.tv_sale_price, "单价：" + TypeChange.DecimalToString(item.getSalePrice()));

        ImageView iv_product_picture = helper.getView(R.id.iv_product_picture);
        // Loads only the first picture; with none, the view is cleared so a recycled row's image
        // is not shown.
        if (item.getPictures() != null && item.getPictures().size() != 0) {
            Glide.with(context).load(item.getPictures().get(0)).into(iv_product_picture);
        } else {
            Glide.with(context).load((String) null).into(iv_product_picture);
        }
    }
}
