/*
 * Binds customer rows in one of two modes. Mode 1 is a pick list that shows only the name, phone
 * and choose button. Any other mode is a management view with modify, browse-stock, points and
 * coupon fields. The card type is taken from vipType. Only type 3 shows the coupon field, and mode
 * 1 hides it again afterwards. The delete button is hidden in both modes. Taps on the buttons and
 * on the phone number go to the adapter's child-click listener.
 */
package com.selretix.clothjxc.customer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class BrowseCustomerAdapter extends BaseQuickAdapter<CustomerEntity, BaseViewHolder> {

    List<CustomerEntity> customerEntities;
    int type;  //展示样式

    public BrowseCustomerAdapter(List<CustomerEntity> customerEntities , int type){
        super(R.layout.item_browse_customer, customerEntities);
        this.customerEntities = customerEntities;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CustomerEntity customerEntity) {
        // A vipType outside 1 to 3 leaves the label empty, so the name shows "[]". It also leaves
        // the coupon field's visibility as the recycled row had it.
        String customerType = "";
        switch (customerEntity.getVipType()){
            case 1:
                customerType = "积分卡";
                baseViewHolder.setGone(R.id.tv_coupon,false);  //打折卡或者积分卡没有优惠券
                break;
            case 2:
                customerType = "打折卡";
                baseViewHolder.setGone(R.id.tv_coupon,false);
                break;
            case 3:
                customerType = "优惠卡";
                baseViewHolder.setGone(R.id.tv_coupon,true);

                break;
                default:
                    break;
        }
        //默认不删除按钮
        baseViewHolder.setGone(R.id.btn_delete,false);
        // This runs after the switch, so in mode 1 it overrides the coupon visibility that vipType
        // 3 set.
        if(type ==1){
            baseViewHolder.setGone(R.id.btn_delete,false);
            baseViewHolder.setGone(R.id.tv_purchase_money,false);
            baseViewHolder.setGone(R.id.tv_last_purchase_date,false);
            baseViewHolder.setGone(R.id.btn_modify,false);
            baseViewHolder.setGone(R.id.btn_browse_stock,false);
            baseViewHolder.setGone(R.id.tv_coupon,false);
        }else {
         // Outside mode 1, only the choose button is hidden.
         baseViewHolder.setGone(R.id.btn_choose,false);

        }
        baseViewHolder.addOnClickListener(R.id.btn_choose);
        baseViewHolder.addOnClickListener(R.id.btn_modify);
        baseViewHolder.addOnClickListener(R.id.btn_browse_stock);
        baseViewHolder.addOnClickListener(R.id.tv_purchase_money);
        baseViewHolder.addOnClickListener(R.id.tv_coupon);
        baseViewHolder.addOnClickListener(R.id.btn_delete);
        baseViewHolder.addOnClickListener(R.id.tv_customer_phone_number);

        //设置文字
        baseViewHolder.setText(R.id.tv_customer_name,"客户名称："+ customerEntity.getName()+"["+customerType+"]");
        baseViewHolder.setText(R.id.tv_customer_phone,"手机号码：");
        baseViewHolder.setText(R.id.tv_customer_phone_number,customerEntity.getPhone());
        // A null coupon count is shown as 0.
        baseViewHolder.setText(R.id.tv_coupon,"优惠积分："+(customerEntity.getCoupons() == null ? 0 : customerEntity.getCoupons()));
        baseViewHolder.setText(R.id.tv_purchase_money,"消费积分："+TypeChange.DecimalToString(customerEntity.getTotalBuyMoney()));
        // If there is no last buy time, the row shows "none" instead of a date.
        baseViewHolder.setText(R.id.tv_last_purchase_date,(customerEntity.getLastBuyTime()==null ? "最近调整日期：无" :"最近调整日期："+DateTimeUtil.getStrTimeStamp(customerEntity.getLastBuyTime())));
    }


}
