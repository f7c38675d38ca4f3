/*
 * Renders stock check orders as rows whose buttons, status text and result text depend on the
 * order's status code. Each bind first resets the adjust button's enabled state and all four
 * buttons; a switch on status 1, 2 or 3 then changes some of them. A second block fills the result
 * text only for completed orders. All four buttons are registered as child clicks for the hosting
 * screen.
 */
package com.selretix.clothjxc.stockCheck;

import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

public class BrowseCheckOrderAdapter extends BaseQuickAdapter<BrowseCheckOrder, BaseViewHolder> {

    List<BrowseCheckOrder> browseCheckOrders;

    public BrowseCheckOrderAdapter(List<BrowseCheckOrder> browseCheckOrders) {
        super(R.layout.item_check_order, browseCheckOrders);
        this.browseCheckOrders = browseCheckOrders;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BrowseCheckOrder browseCheckOrder) {
        Button btn_adjust = baseViewHolder.itemView.findViewById(R.id.btn_adjust);
        // Holders are recycled, so the reset is needed because a completed row bound earlier may
        // have disabled adjust.
        btn_adjust.setEnabled(true);
        String status = "";
        String result = "";
        baseViewHolder.setGone(R.id.btn_adjust, true);
        baseViewHolder.setGone(R.id.btn_browse, true);
        baseViewHolder.setGone(R.id.btn_delete, true);
        baseViewHolder.setGone(R.id.btn_join, true);
        // A status outside 1 to 3 leaves the status and result text empty and the buttons as
        // reset.
        switch (browseCheckOrder.getCheckOrderEntity().getStatus()) {
            case 1:
                baseViewHolder.setGone(R.id.btn_adjust, false);
                baseViewHolder.setText(R.id.btn_join, "开始盘点");
                status = "状态：待盘点";
                break;
            case 2:
                baseViewHolder.setGone(R.id.btn_adjust, false);
                baseViewHolder.setGone(R.id.btn_browse, false);
                status = "状态：进行中";
                break;
            case 3:
                baseViewHolder.setGone(R.id.btn_delete, false);
                baseViewHolder.setGone(R.id.btn_join, false);
                status = "状态：已完成";
                break;
        }
        if (browseCheckOrder.getCheckOrderEntity().getStatus() == 3) {
            // The sign of the result picks the wording: 5 gives the surplus text with 5, 0 gives
            // the balanced text, and -3 gives the shortfall text with -3.
            if (browseCheckOrder.getCheckOrderEntity().getResult() > 0) {
                result = "盘点结果：盘盈" + browseCheckOrder.getCheckOrderEntity().getResult();
            } else if (browseCheckOrder.getCheckOrderEntity().getResult() == 0) {
                result = "盘点结果：盘平";
            } else {
                result = "盘点结果：盘亏" + browseCheckOrder.getCheckOrderEntity().getResult();
            }
            // When adjust equals 0, the adjust button is disabled and the adjusted marker is added
            // to the result text.
            if (browseCheckOrder.getCheckOrderEntity().getAdjust().equals(0)) {
                btn_adjust.setEnabled(false);
                result += " 已调整";
            }
        }
        baseViewHolder.setText(R.id.tv_create_time, DateTimeUtil.getStrTimeStampMinute(browseCheckOrder.getCheckOrderEntity().getCreateTime()));
        baseViewHolder.setText(R.id.tv_status, status);
        baseViewHolder.setText(R.id.tv_result, result);
        baseViewHolder.setText(R.id.tv_category, browseCheckOrder.getCheckOrderEntity().getProductCategory().toString());

        baseViewHolder.addOnClickListener(R.id.btn_browse);
        baseViewHolder.addOnClickListener(R.id.btn_join);
        baseViewHolder.addOnClickListener(R.id.btn_delete);
        baseViewHolder.addOnClickListener(R.id.btn_adjust);
    }

}
