/*
 * Shows customer statistics rows with the name, the phone (with a hint to tap to call or
 * long-press to copy), the number of coupons held, the spending points and the registration time.
 * The phone, deliver-coupons, call, WeChat and coupons fields all report taps to the adapter's
 * listeners. The phone field also reports long presses.
 */
package com.selretix.clothjxc.customer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class CustomerMiniAdapter extends BaseQuickAdapter<CustomerMiniStatistics, BaseViewHolder> {
    /**
     * Holds the same list that is passed to the base adapter.
     */
    List<CustomerMiniStatistics> customerMiniStatistics;
    public CustomerMiniAdapter(List<CustomerMiniStatistics> customerMiniStatistics){
        super(R.layout.item_customer_statistics, customerMiniStatistics);
        this.customerMiniStatistics = customerMiniStatistics;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CustomerMiniStatistics customerMiniStatistics) {
        baseViewHolder.setText(R.id.tv_customer_name,"客户名称："+customerMiniStatistics.getName());
        baseViewHolder.setText(R.id.tv_customer_phone,"电话号码："+customerMiniStatistics.getPhone()+"  "+"点击拨打长按复制");
        baseViewHolder.setText(R.id.tv_customer_coupons,"持有优惠券："+customerMiniStatistics.getCouponsAmount()+"张");
        // Reads total_buy_money directly as a field, where the other values in the row come from
        // getters.
        baseViewHolder.setText(R.id.tv_customer_point,"消费积分："+ TypeChange.DecimalToString(customerMiniStatistics.total_buy_money));
        // The registration time is formatted to the minute by getStrTimeStampMinute.
        baseViewHolder.setText(R.id.tv_customer_register_time,"注册时间："+DateTimeUtil.getStrTimeStampMinute(customerMiniStatistics.getCreate_time()));
        baseViewHolder.addOnClickListener(R.id.tv_customer_phone);
        // The long press on the phone pairs with the "long-press to copy" hint in the text above.
        baseViewHolder.addOnLongClickListener(R.id.tv_customer_phone);
        baseViewHolder.addOnClickListener(R.id.tv_delivery_coupons);
        baseViewHolder.addOnClickListener(R.id.tv_call_customer);
        baseViewHolder.addOnClickListener(R.id.tv_weixin_customer);
        baseViewHolder.addOnClickListener(R.id.tv_customer_coupons);
    }
}
