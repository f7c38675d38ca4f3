/*
 * Binds each StyleSaleInfo to an item_style_sale_info row that shows when a sale happened, how
 * many units were sold and the customer's name.
 */
package com.selretix.clothjxc.stockstatistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.StyleSaleInfo;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

public class StyleSaleInfoAdapter extends BaseQuickAdapter<StyleSaleInfo, BaseViewHolder> {

    List<StyleSaleInfo> styleSaleInfos;

    public StyleSaleInfoAdapter(List<StyleSaleInfo> styleSaleInfos) {
        super(R.layout.item_style_sale_info, styleSaleInfos);
        this.styleSaleInfos=styleSaleInfos;
    }


    @Override
    protected void convert(BaseViewHolder helper, StyleSaleInfo styleSaleInfo) {

        // The sale time goes through DateTimeUtil.getStrTimeStampMinute, the same formatter used
        // for adjustment order times.
        helper.setText(R.id.tv_sale_time,DateTimeUtil.getStrTimeStampMinute(styleSaleInfo.getSale_time()));
        // toString produces text, so the count is not mistaken for a string resource id by
        // setText.
        helper.setText(R.id.tv_sale_amount,styleSaleInfo.getSale_amount().toString());
        helper.setText(R.id.tv_customer_name,styleSaleInfo.getCustomer_name());


    }
}
