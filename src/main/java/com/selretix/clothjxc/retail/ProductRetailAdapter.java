/*
 * Draws each ProductRetail of the sale being built as a row with description, stock, price and
 * discounts, quantity and line total, then sets which action buttons show. Button visibility
 * depends on three inputs: the change-sale-price permission from the AllUserPermissionItem
 * singleton, the adapter's type passed at construction, and the sign of the quantity. Delete,
 * modify price, refund, browse stock and picture taps are registered as child clicks for the
 * owning screen to handle.
 */
package com.selretix.clothjxc.retail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.button.MaterialButton;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.util.List;

public class ProductRetailAdapter extends BaseQuickAdapter<ProductRetail, BaseViewHolder> {
    List<ProductRetail> productRetails;
    /**
     * Screen mode fixed at construction; convert acts only on the values 4 and 5.
     */
    int type;
    Context context;
    public ProductRetailAdapter(int layoutResId, List<ProductRetail> data, int type, Context context) {
        super(layoutResId, data);
        this.productRetails = data;
        this.type = type;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductRetail item) {
        helper.setText(R.id.tv_name, item.getName() + " " + item.getBarCode());
        helper.setText(R.id.tv_color, "[" + item.getColor());
        helper.setText(R.id.tv_size, item.getSize() + "]");
        helper.setText(R.id.tv_stock, "库存：" + item.getStockAmount());
        // Uses compareTo rather than equals, so a coupon of 0.00 counts as zero and keeps the
        // single-line label; a nonzero coupon adds a second, indented line.
        if (item.getCouponDiscount() == null || item.getCouponDiscount().compareTo(BigDecimal.ZERO) == 0) {
            helper.setText(R.id.tv_sale_price, "售价：" + TypeChange.DecimalToString(item.getSalePrice()) + "[商品折扣：" + TypeChange.DecimalToString(item.getDiscount()) + "]");
        }else {
            helper.setText(R.id.tv_sale_price, "售价：" + TypeChange.DecimalToString(item.getSalePrice()) + "[商品折扣：" + TypeChange.DecimalToString(item.getDiscount()) + "\n          优惠券折扣：" + TypeChange.DecimalToString(item.getCouponDiscount())+"]");
        }
        helper.setText(R.id.tv_amount, "数量：" + item.getSaleAmount());
        // Line total is salePrice times saleAmount, e.g. 120.00 × 3 = 360.00; both values must be
        // non-null.
        helper.setText(R.id.tv_sum_product, "总价：" + TypeChange.DecimalToString(item.getSalePrice().multiply(BigDecimal.valueOf(item.getSaleAmount()))));


        MaterialButton mb_modify_sale_price = helper.getView(R.id.mb_modify_sale_price);
        // A permission value of 0 hides the modify-price button; any other value leaves its
        // visibility unchanged.
        if (AllUserPermissionItem.getInstance().getChangeSalePrice() == 0) {
            mb_modify_sale_price.setVisibility(View.GONE);
        }

        helper.addOnClickListener(R.id.mb_delete);
        helper.addOnClickListener(R.id.mb_modify_sale_price);
        helper.addOnClickListener(R.id.mb_refund);
        helper.addOnClickListener(R.id.mb_browse_stock);
        helper.addOnClickListener(R.id.iv_product_picture);

        MaterialButton mb_delete = helper.getView(R.id.mb_delete);
        MaterialButton mb_refund = helper.getView(R.id.mb_refund);
        TextView tv_browse_stock = helper.getView(R.id.mb_browse_stock);

        // A negative quantity marks a returned item: the count and total turn red and the refund
        // button reads 销售 (sell); otherwise they are black and the button reads 退货 (return).
        if (item.getSaleAmount() < 0) {
            // Both branches set the same 0.54 alpha, so only the colour changes with the sign.
            helper.setTextColor(R.id.tv_amount, Color.RED);
            helper.setAlpha(R.id.tv_amount, 0.54f);
            helper.setTextColor(R.id.tv_sum_product, Color.RED);
            helper.setAlpha(R.id.tv_sum_product, 0.54f);
            mb_refund.setText("销售");
        }else{
            helper.setTextColor(R.id.tv_amount, Color.parseColor("#000000"));
            helper.setAlpha(R.id.tv_amount, 0.54f);
            helper.setTextColor(R.id.tv_sum_product, Color.parseColor("#000000"));
            helper.setAlpha(R.id.tv_sum_product, 0.54f);
            mb_refund.setText("退货");
        }

        // 类型4、5下隐藏删除、改价和退货按钮
        switch (type) {
            case 4: case 5:
                mb_delete.setVisibility(View.GONE);
                mb_modify_sale_price.setVisibility(View.GONE);
                mb_refund.setVisibility(View.GONE);

                break;
        }

        ImageView iv_product_picture = helper.getView(R.id.iv_product_picture);
        // Only the first picture is loaded; a row without pictures shows no image.
        if (item.getPictures() != null && item.getPictures().size() != 0) {
            Glide.with(context).load(item.getPictures().get(0)).into(iv_product_picture);
        } else {
            Glide.with(context).clear(iv_product_picture);
            iv_product_picture.setImageDrawable(null);
        }
    }
}
