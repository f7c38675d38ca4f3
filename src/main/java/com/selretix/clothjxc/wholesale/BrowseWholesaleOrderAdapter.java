/*
 * Binds each BrowseSaleOrder to a wholesale order row: creation time with an xsd-prefixed order
 * id, status, item count, amount, seller and customer. The seller name is resolved against the
 * user list taken from AllUserPermissionItem when the adapter is built, so users added later are
 * not found until a new adapter is made. Which buttons show depends on the order status, and their
 * taps go to the base adapter's child-click listener.
 */
package com.selretix.clothjxc.wholesale;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.retail.BrowseSaleOrder;

import java.util.ArrayList;
import java.util.List;

public class BrowseWholesaleOrderAdapter extends BaseQuickAdapter<BrowseSaleOrder, BaseViewHolder> {
    List<BrowseSaleOrder> saleOrderEntities;
    ArrayList<UserInfo> userInfos;

    public BrowseWholesaleOrderAdapter(int layoutResId, List<BrowseSaleOrder> saleOrderEntities) {
        super(layoutResId, saleOrderEntities);
        this.saleOrderEntities = saleOrderEntities;
        this.userInfos = AllUserPermissionItem.getInstance().getUserInfos();
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseSaleOrder item) {
        if (item.getSaleOrderEntity().getCommitTime() == null) {
            helper.setText(R.id.tv_create_time, DateTimeUtil.getStrTimeStampMinute(item.getSaleOrderEntity().getCreateTime()) +
                    "[xsd" + item.getSaleOrderEntity().getId() + "]");
        } else {
            helper.setText(R.id.tv_create_time, DateTimeUtil.getStrTimeStampMinute(item.getSaleOrderEntity().getCreateTime()) +
                    "[xsd" + item.getSaleOrderEntity().getId() + "]");
        }

        // Only statuses 1 (awaiting shipment, 待发货) and 2 (shipped, 已发货) set a label.
        switch (item.getSaleOrderEntity().getStatus()) {
            case 1:
                helper.setText(R.id.tv_purchase_order_status, "待发货");
                break;
            case 2:
                helper.setText(R.id.tv_purchase_order_status, "已发货");
                break;
        }
        helper.setText(R.id.tv_purchase_order_amount, "销售件数：" + Integer.toString(item.getSaleOrderEntity().getSaleAmount()));
        helper.setText(R.id.tv_purchase_order_cost, "销售金额：" + item.getSaleOrderEntity().getSaleMoney().toString());
        // Linear search matching each user's id to the order's creator. A creator not in the list
        // is shown as 已离职 (left the company).
        UserInfo user = userInfos.stream().filter(userInfo -> userInfo.getId().equals(item.getSaleOrderEntity().getCreateBy())).findFirst().orElse(null);
        if (user != null) {
            helper.setText(R.id.tv_shop_name, "销售员：" + user.getName());
        } else {
            helper.setText(R.id.tv_shop_name, "销售员：已离职");
        }
        // A null or empty customer name leaves only the label.
        helper.setText(R.id.tv_customer_name, "客户：" + (!TextUtils.isEmpty(item.getCustomer_name()) ? item.getCustomer_name() : ""));
        helper.addOnClickListener(R.id.btn_browse);
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.btn_share);
        helper.addOnClickListener(R.id.btn_share_import);
        // setGone with true shows the view: delete only for status 1, share and share-import only
        // for status 2. Coupon and discount are always hidden in this list.
        helper.setGone(R.id.btn_delete, item.getSaleOrderEntity().getStatus().equals(1));
        helper.setGone(R.id.btn_share, item.getSaleOrderEntity().getStatus().equals(2));
        helper.setGone(R.id.btn_share_import, item.getSaleOrderEntity().getStatus().equals(2));
        helper.setGone(R.id.tv_purchase_order_coupon, false);
        helper.setGone(R.id.tv_purchase_order_discount, false);

    }
}
