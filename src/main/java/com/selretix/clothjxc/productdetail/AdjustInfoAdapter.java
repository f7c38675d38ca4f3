/*
 * Binds each StockAdjust record to one list row as labelled text: shop, formatted creation time,
 * adjusted quantity, colour and size. The colour and size captions come from the attribute map,
 * which is read from MySharePreference once when the adapter is constructed.
 */
package com.selretix.clothjxc.productdetail;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.StockAdjust;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.List;
import java.util.Map;

public class AdjustInfoAdapter extends BaseQuickAdapter<StockAdjust, BaseViewHolder> {
    Map<String,String> mapAttr = MySharePreference.getAttr();
    public AdjustInfoAdapter(int layoutResId, List<StockAdjust> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StockAdjust item) {
        helper.setText(R.id.tv_shop_name,"调整店铺："+item.getShopName());
        helper.setText(R.id.tv_create_time,"调整时间："+ DateTimeUtil.getStrTimeStamp(item.getCreateTime()));
        helper.setText(R.id.tv_adjust_amount,"调整数量："+item.getAdjustAmount().toString());
        // The caption is looked up under the "color" key, and the size row below uses "size"; a
        // missing key makes get return null, which prints as "null".
        helper.setText(R.id.tv_color,mapAttr.get("color")+"："+item.getColor());
        helper.setText(R.id.tv_size,mapAttr.get("size")+"："+item.getSize());
    }
}
