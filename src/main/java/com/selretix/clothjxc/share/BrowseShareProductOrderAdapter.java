/*
 * Binds a shared product order to a list row, showing its creation time, quantity and amount.
 * Status 1 gets the first status text on the deny background, and any other status gets the second
 * text on the agree background. The handle button is hidden in both cases, and the browse button
 * is registered for the adapter's child-click listener.
 */
package com.selretix.clothjxc.share;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.ShareProductOrderEntity;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class BrowseShareProductOrderAdapter extends BaseQuickAdapter<ShareProductOrderEntity, BaseViewHolder> {

    List<ShareProductOrderEntity> shareProductOrderEntities;

    public BrowseShareProductOrderAdapter(int layoutResId, List<ShareProductOrderEntity> shareProductOrderEntities) {
        super(layoutResId, shareProductOrderEntities);
        this.shareProductOrderEntities=shareProductOrderEntities;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ShareProductOrderEntity item) {
        TextView tv_status=helper.getView(R.id.tv_order_status);
        helper.setText(R.id.tv_create_time,DateTimeUtil.getStrTimeStampSecond(item.getCreateTime()));
        // Only status 1 selects the first label, so any other value, including unknown ones, shows
        // the second.
        helper.setText(R.id.tv_order_status,item.getStatus()==1?"处理中":"已完成");
        helper.setText(R.id.tv_sale_amount,"销售件数："+item.getSaleAmount());
        helper.setText(R.id.tv_sale_money,"销售金额："+ TypeChange.DecimalToString(item.getSaleMoney()));
        if(item.getStatus()==1){
            tv_status.setBackground(mContext.getDrawable(R.drawable.button_shape_deny));
            // With false, setGone hides the view entirely, so it also takes up no space.
            helper.setGone(R.id.btn_handle,false);
        }else{
            tv_status.setBackground(mContext.getDrawable(R.drawable.button_shape_agree));
            helper.setGone(R.id.btn_handle,false);
        }
        // Without this registration, taps on the browse button would not reach the adapter's
        // child-click listener.
        helper.addOnClickListener(R.id.btn_browse);
    }
}
