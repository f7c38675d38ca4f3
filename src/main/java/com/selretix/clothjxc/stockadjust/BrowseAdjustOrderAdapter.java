/*
 * Binds each BrowseAdjustOrder to a row of item_browse_adjust_order, turning the order's numeric
 * status and adjust type codes into display text and showing the creation time, shop and adjusted
 * count. Clicks on the row's delete and browse buttons are reported through the adapter's child
 * click listener, which the owning screen registers.
 */
package com.selretix.clothjxc.stockadjust;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

public class BrowseAdjustOrderAdapter extends BaseQuickAdapter<BrowseAdjustOrder, BaseViewHolder> {

    public BrowseAdjustOrderAdapter(List<BrowseAdjustOrder> adjustOrders) {
        super(R.layout.item_browse_adjust_order,adjustOrders);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseAdjustOrder adjustOrder) {

        Button btn_delete = helper.getView(R.id.btn_delete);

        // Status 1 shows the delete button and status 2 hides it. Any other status leaves the text
        // empty and does not touch the button's visibility.
        String strStatus="";
        if(adjustOrder.getStockAdjustOrderEntity().getStatus()==1){
            strStatus="待调整";
            btn_delete.setVisibility(View.VISIBLE);
        }else if(adjustOrder.getStockAdjustOrderEntity().getStatus()==2){
            strStatus="已调整";
            // An adjusted order cannot be deleted, so its delete button is hidden.
            btn_delete.setVisibility(View.GONE);
        }

        // Type 1 is a manually created order and type 2 comes from a stock count. Other values
        // show an empty reason.
        String strAdjustType = "";
        if(adjustOrder.getStockAdjustOrderEntity().getAdjustType()==1){
            strAdjustType = "手动创建调整单";
        }else if(adjustOrder.getStockAdjustOrderEntity().getAdjustType()==2){
            strAdjustType = "库存盘点";
        }

        // The creation time goes through DateTimeUtil.getStrTimeStampMinute. The count comes from
        // the order entity's own adjust amount.
        helper.setText(R.id.tv_create_time,"时间："+ DateTimeUtil.getStrTimeStampMinute(adjustOrder.getStockAdjustOrderEntity().getCreateTime()));
        helper.setText(R.id.tv_status,"状态："+strStatus);
        helper.setText(R.id.tv_shop,"所属店铺："+adjustOrder.getShop_name());
        helper.setText(R.id.tv_adjust_amount,"调整件数："+adjustOrder.getStockAdjustOrderEntity().getAdjustAmount());
        helper.setText(R.id.tv_adjust_reason,"调整原因："+strAdjustType);

        // Registering both ids lets one child click listener tell delete from browse by view id.
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.btn_browse);

    }

}
