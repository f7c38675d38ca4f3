/*
 * Binds an online order to a list row, reading nearly every field from the nested entity and the
 * customer name from the wrapper. Sale type 1 selects the first type label and any other value
 * selects the second. Status 1 selects the first status text on the deny background, and any other
 * status the second on the agree background. Money values go through TypeChange.DecimalToString
 * with a unit suffix. The handle button is hidden before the status check, and both buttons are
 * registered for child clicks.
 */
package com.selretix.clothjxc.share;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class OnlineOrderAdapter extends BaseQuickAdapter<BrowseOnlineOrder, BaseViewHolder> {

    List<BrowseOnlineOrder> browseOnlineOrders;

    public OnlineOrderAdapter(int layoutResId, List<BrowseOnlineOrder> browseOnlineOrders) {
        super(layoutResId, browseOnlineOrders);
        this.browseOnlineOrders=browseOnlineOrders;
    }

    @Override
    protected void convert(BaseViewHolder helper, final BrowseOnlineOrder item) {
        TextView tv_status=helper.getView(R.id.tv_purchase_order_status);
        // The creation time is formatted to seconds by DateTimeUtil before the label is prefixed.
        helper.setText(R.id.tv_create_time,"下单时间："+ DateTimeUtil.getStrTimeStampSecond(item.getOnlineOrderEntity().getCreateTime()));
        helper.setText(R.id.tv_customer_name,"客户名称："+item.getCustomerName());
        helper.setText(R.id.tv_purchase_order_amount,"订单件数："+item.getOnlineOrderEntity().getSaleAmount()+"件");
        helper.setText(R.id.tv_order_type,item.getOnlineOrderEntity().getSaleType()==1?"自有货品":"代卖货品");
        // The amount text begins with a space and ends with the currency unit.
        helper.setText(R.id.tv_purchase_order_cost," "+TypeChange.DecimalToString(item.getOnlineOrderEntity().getSaleMoney())+"元");
        helper.setText(R.id.tv_purchase_order_status,item.getOnlineOrderEntity().getStatus()==1?"处理中":"已完成");
        helper.setText(R.id.tv_purchase_order_discount,"商品折扣："+TypeChange.DecimalToString(item.getOnlineOrderEntity().getDiscountMoney())+"元");
        helper.setText(R.id.tv_purchase_order_coupon," 优惠券："+TypeChange.DecimalToString(item.getOnlineOrderEntity().getCouponsDiscount())+"元");
        // Hiding the button here, before the status check, applies to every status.
        helper.setGone(R.id.btn_handle,false);
        if(item.getOnlineOrderEntity().getStatus()==1){
            tv_status.setBackground(mContext.getDrawable(R.drawable.button_shape_deny));
        }else{
            tv_status.setBackground(mContext.getDrawable(R.drawable.button_shape_agree));
            helper.setGone(R.id.btn_handle,false);
        }
        // Both ids are registered, so the adapter's child-click listener can tell the two buttons
        // apart by view id.
        helper.addOnClickListener(R.id.btn_browse);
        helper.addOnClickListener(R.id.btn_handle);
    }
}
