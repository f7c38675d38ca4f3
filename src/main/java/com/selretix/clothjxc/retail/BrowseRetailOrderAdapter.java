/*
 * Fills one row per sale order from a BrowseSaleOrder: creation time with the order id, sales
 * channel and status, quantity, amounts, salesperson and customer. It also sets which action
 * buttons appear. Salesperson names come from the user list of the AllUserPermissionItem
 * singleton, which is stored in a field when the adapter is created. Browse, delete and share taps
 * are registered as child clicks for the owning screen to handle.
 */
package com.selretix.clothjxc.retail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class BrowseRetailOrderAdapter extends BaseQuickAdapter<BrowseSaleOrder, BaseViewHolder> {
    List<BrowseSaleOrder> saleOrderEntities;
    /**
     * This list is read once at construction; convert searches it again for each row.
     */
    ArrayList<UserInfo> userInfos = AllUserPermissionItem.getInstance().getUserInfos();
    public BrowseRetailOrderAdapter(int layoutResId, List<BrowseSaleOrder> data) {
        super(layoutResId, data);
        this.saleOrderEntities = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, BrowseSaleOrder item) {
        Timestamp commitTime = item.getSaleOrderEntity().getCommitTime();
        if (commitTime == null) {
            helper.setText(R.id.tv_create_time, DateTimeUtil.getStrTimeStampMinute(item.getSaleOrderEntity().getCreateTime()) + "[xsd" + item.getSaleOrderEntity().getId() + "]");
        }else {
            helper.setText(R.id.tv_create_time, DateTimeUtil.getStrTimeStampMinute(item.getSaleOrderEntity().getCreateTime()) + "[xsd" + item.getSaleOrderEntity().getId() + "]");

        }

        Button btn_share = helper.getView(R.id.btn_share);
        btn_share.setVisibility(View.VISIBLE);
        String create_channel = "";
        // A missing create type, or type 1, is labelled offline (线下); any other value, such as 2,
        // is labelled mini program (小程序).
        if (item.getSaleOrderEntity().getCreateType() == null || item.getSaleOrderEntity().getCreateType() == 1) {
            create_channel = "线下";
        }else {
            create_channel = "小程序";
        }
        // The status is unboxed here, so it must not be null. Only 1 (pending, 挂单) and 2 (settled,
        // 已结算) set the status text.
        int status = item.getSaleOrderEntity().getStatus();
        switch (status) {
            case 1:
                helper.setText(R.id.tv_purchase_order_status, create_channel + " 挂单");
                // The share button is hidden for pending orders; it is made visible again above
                // for every row, so a recycled row does not keep it hidden.
                btn_share.setVisibility(View.GONE);
                break;
            case 2:
                helper.setText(R.id.tv_purchase_order_status, create_channel + " 已结算");
                break;
        }
        // Sale type 1 also hides the share button, whatever the status.
        if(item.getSaleOrderEntity().getSaleType() == 1){
            btn_share.setVisibility(View.GONE);
        }

      helper.setText(R.id.tv_purchase_order_amount, "销售件数：" + Integer.toString(item.getSaleOrderEntity().getSaleAmount()));
      helper.setText(R.id.tv_purchase_order_cost, "销售金额：" + item.getSaleOrderEntity().getSaleMoney().toString());

        String discount = TypeChange.DecimalToString(item.getSaleOrderEntity().getDiscountMoney());
        helper.setText(R.id.tv_purchase_order_discount, "折扣金额：" + discount);

        // Matches the order's createBy against each user id and takes the first match; no match,
        // including a null createBy, shows 已离职 (left the company) in place of a name.
        UserInfo userInfo = userInfos.stream().filter(user -> user.getId().equals(item.getSaleOrderEntity().getCreateBy())).findFirst().orElse(null);
        if (userInfo != null) {
            helper.setText(R.id.tv_shop_name, "销售员：" + userInfo.getName());
        }else {
            helper.setText(R.id.tv_shop_name, "销售员：" + "已离职");
        }
        // A null or empty customer name leaves just the 客户： label.
        helper.setText(R.id.tv_customer_name, "客户：" + (!TextUtils.isEmpty(item.getCustomer_name())? item.getCustomer_name():""));


        helper.addOnClickListener(R.id.btn_browse);
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.btn_share);

        // The import-share button is never shown in this list.
        helper.setGone(R.id.btn_share_import, false);

        //挂单状态、且创建类型不为2时才显示作废
        helper.setVisible(R.id.btn_delete, !(!item.getSaleOrderEntity().getStatus().equals(1) || Integer.valueOf(2).equals(item.getSaleOrderEntity().getCreateType())));

        // A null coupon discount is shown as 0元 rather than being passed to DecimalToString.
        if (item.getSaleOrderEntity().getCouponsDiscount() == null) {
            helper.setText(R.id.tv_purchase_order_coupon, "优惠券金额：0元");
        }else {
            String couponDiscount = TypeChange.DecimalToString(item.getSaleOrderEntity().getCouponsDiscount());
            helper.setText(R.id.tv_purchase_order_coupon, "优惠券金额：" + couponDiscount + "元");
        }
    }
}
