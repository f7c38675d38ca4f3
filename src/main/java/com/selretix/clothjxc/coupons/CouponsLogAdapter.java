/*
 * Shows coupon issue records as rows with the coupon terms, the customer's name and phone, and the
 * issue date. A row also shows the use date and sales order, but only once the coupon has been
 * used. The phone field takes both taps and long presses, and both are passed to the listeners set
 * on the adapter.
 */
package com.selretix.clothjxc.coupons;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

public class CouponsLogAdapter extends BaseQuickAdapter<CouponsLog, BaseViewHolder> {

    public CouponsLogAdapter( List<CouponsLog> couponsLog){
        super(R.layout.item_coupons_status, couponsLog);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CouponsLog couponsLog) {
        baseViewHolder.setText(R.id.tv_coupons_detail,"优惠券详情：满"+couponsLog.getMinSpend()+"元减"+couponsLog.getDiscount()+"元");
        baseViewHolder.setText(R.id.tv_customer_name,"客户姓名："+couponsLog.getName());
        baseViewHolder.setText(R.id.tv_customer_phone,"客户电话："+couponsLog.getPhone());
        baseViewHolder.setText(R.id.tv_delivery_date,"发放日期："+DateTimeUtil.getStrTimeStamp(couponsLog.getDeliveryTime()));
        // Rows are recycled, so both branches set visibility explicitly. Otherwise an unused
        // coupon could keep the use lines left over from an earlier used one.
        if(couponsLog.getUsedTime() ==null){
            //没用
            baseViewHolder.setGone(R.id.tv_use_date,false);
            baseViewHolder.setGone(R.id.tv_sale_order,false);
        }else {
            //已经用了
            baseViewHolder.setGone(R.id.tv_use_date,true);
            baseViewHolder.setGone(R.id.tv_sale_order,true);
            baseViewHolder.setText(R.id.tv_use_date,"使用日期："+DateTimeUtil.getStrTimeStamp(couponsLog.getUsedTime()));
            // For example, order number 1024 is shown as XSD1024.
            baseViewHolder.setText(R.id.tv_sale_order,"销售单号：XSD"+couponsLog.getOrderNumber());
        }
         // The phone field gets both a tap and a long-press listener.
         baseViewHolder.addOnClickListener(R.id.tv_customer_phone);
         baseViewHolder.addOnLongClickListener(R.id.tv_customer_phone);
    }
}
