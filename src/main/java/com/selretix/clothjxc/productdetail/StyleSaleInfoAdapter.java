/*
 * Binds each StyleSaleInfo sale record to one list row: shop, customer, formatted sale time,
 * quantity, unit price and line total. It also registers the browse button, so taps on it reach
 * the adapter's child-click listener rather than the row click.
 */
package com.selretix.clothjxc.productdetail;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.StyleSaleInfo;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.util.List;

public class StyleSaleInfoAdapter extends BaseQuickAdapter<StyleSaleInfo, BaseViewHolder> {

    List<StyleSaleInfo> styleSaleInfos;
    public StyleSaleInfoAdapter(int layoutResId, List<StyleSaleInfo> data) {
        super(layoutResId, data);
        // Holds the same list reference that was passed to the base adapter.
        styleSaleInfos = data;
    }
    @Override
    protected void convert(BaseViewHolder helper, StyleSaleInfo item) {
        helper.setText(R.id.tv_shop_name,item.getSale_shop());
        // A null or empty customer name leaves only the caption, instead of printing "null".
        helper.setText(R.id.tv_customer_name,"客户名称："+ (TextUtils.isEmpty(item.getCustomer_name())?"":item.getCustomer_name()));
        helper.setText(R.id.tv_create_time,"时间："+ DateTimeUtil.getStrTimeStamp(item.getSale_time()));
        helper.setText(R.id.tv_sale_amount,"件数："+item.getSale_amount().toString());
        helper.setText(R.id.tv_sale_price,"单价："+ TypeChange.DecimalToString(item.getSale_price()));
        // The line total is the unit price times the quantity's int value. For example, 12.50 × 3
        // gives 37.50, which is then formatted by DecimalToString.
        helper.setText(R.id.tv_total_sale_price,"总价："+TypeChange.DecimalToString(item.getSale_price().multiply(BigDecimal.valueOf(item.getSale_amount().intValue()))));
        helper.addOnClickListener(R.id.btn_browse);
    }
}
