/*
 * Binds each BrowsePurchaseOrder to a list row. It formats the creation time, status, piece count,
 * cost, shop, supplier and order number into labels, and shows the delete button only for draft
 * orders. Taps on the browse and delete buttons are registered as child clicks, so the host
 * handles them through BaseQuickAdapter's child click listener.
 */
package com.selretix.clothjxc.purchase;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.math.BigDecimal;
import java.util.List;

public class BrowsePurchaseOrderAdapter extends BaseQuickAdapter<BrowsePurchaseOrder, BaseViewHolder> {
    List<BrowsePurchaseOrder> browsePurchaseOrders;

    public BrowsePurchaseOrderAdapter(int layoutResId, List<BrowsePurchaseOrder> data) {
        super(layoutResId, data);
        this.browsePurchaseOrders = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowsePurchaseOrder item) {
        helper.setText(R.id.tv_create_time, "创建时间：" + DateTimeUtil.getStrTimeStampMinute(item.getPurchaseOrderEntity().getCreatedTime()));

        Button btn_delete = helper.getView(R.id.btn_delete);
        int status = item.getPurchaseOrderEntity().getStatus();
        // Status 0 and 1 both read as draft and keep delete available, while 2 means stocked in
        // and hides it. Any other value leaves the status text and the button as the recycled row
        // last had them.
        switch (status) {
            case 0:
            case 1:
                helper.setText(R.id.tv_purchase_order_status, "草稿");
                btn_delete.setVisibility(View.VISIBLE);
                break;
            case 2:
                helper.setText(R.id.tv_purchase_order_status, "已入库");
                btn_delete.setVisibility(View.GONE);
                break;
            default:
                break;
        }


        helper.setText(R.id.tv_purchase_order_amount, "订单件数：" + Integer.toString(item.getPurchaseOrderEntity().getPurchaseAmount().intValue()));

        // -999 表示金额被隐藏
        if (item.getPurchaseOrderEntity().getPurchaseCost().compareTo(BigDecimal.valueOf(-999)) == 0) {
            // compareTo ignores scale, so a cost of -999.00 also counts as hidden, where
            // BigDecimal.equals would not match it.
            helper.setText(R.id.tv_purchase_order_cost, "订单金额：****");
        } else {
            helper.setText(R.id.tv_purchase_order_cost, "订单金额：" + item.getPurchaseOrderEntity().getPurchaseCost().toString());
        }


        helper.setText(R.id.tv_shop_name, "入库店铺：" + item.getShop_name());
        // An empty or null supplier name leaves only the label prefix.
        helper.setText(R.id.tv_supplier_name, (!TextUtils.isEmpty(item.getSupplier_name()) ? "供货商：" + item.getSupplier_name() : "供货商：" + ""));

        helper.setText(R.id.tv_order_number, "编号：JHD" + item.getPurchaseOrderEntity().getPurchaseOrderId());


        helper.addOnClickListener(R.id.btn_browse);
        helper.addOnClickListener(R.id.btn_delete);
    }
}
