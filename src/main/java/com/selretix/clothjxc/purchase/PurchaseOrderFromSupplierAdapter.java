/*
 * Binds each PurchaseOrderFromSupplier to a list row. The row shows the delivery time to the
 * minute, the supplier name with the phone in brackets, the quantity and the money. A flag view
 * marks rows whose purchase-order creation time is set. The generate button, the supplier name and
 * the phone each report taps through the adapter's child-click listener.
 */
package com.selretix.clothjxc.purchase;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class PurchaseOrderFromSupplierAdapter extends BaseQuickAdapter<PurchaseOrderFromSupplier, BaseViewHolder> {
    List<PurchaseOrderFromSupplier> purchaseOrderFromSuppliers;
    public PurchaseOrderFromSupplierAdapter(int layoutResId, List<PurchaseOrderFromSupplier> data) {
        super(layoutResId, data);
        this.purchaseOrderFromSuppliers = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseOrderFromSupplier item) {
        helper.setText(R.id.tv_delivery_time, "发货时间：" + DateTimeUtil.getStrTimeStampMinute(item.getDeliveryTime()));
        helper.setText(R.id.tv_delivery_vendors, "供应商：" + item.getSupplierName());
        helper.setText(R.id.tv_vendor_phone, "[" + item.getSupplierPhone() + "]");
        // The delivery amount must be non-null, because toString is called on it.
        helper.setText(R.id.tv_delivery_amount, "发货数量：" + item.getDeliverAmount().toString());
        helper.setText(R.id.tv_delivery_money, "金额：" + TypeChange.DecimalToString(item.getDeliverMoney()) + "元");
        TextView textView = helper.getView(R.id.tv_flag);
        // Both branches are needed because row views are reused: GONE alone would hide the flag in
        // later rows that do have a creation time. GONE also frees the flag's space.
        if(item.getCreatePurchaseOrderTime() == null){
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        helper.addOnClickListener(R.id.btn_generate_purchase_order);
        helper.addOnClickListener(R.id.tv_delivery_vendors);
        helper.addOnClickListener(R.id.tv_vendor_phone);
    }
}
