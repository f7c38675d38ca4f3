/*
 * Fills one row of the invited-user list from an InviteInfo. It shows name and phone labels, a
 * status label chosen by account type, formatted register and expiry dates, and a days-left badge.
 * The badge's text and background depend on how far the expiry time lies from the current clock.
 * The badge view is fetched once and then styled directly, because both its drawable and its text
 * change per row.
 */
package com.selretix.clothjxc.invite;

import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.MyApplication;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.InviteInfo;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.Date;
import java.util.List;

public class InviteUserAdapter extends BaseQuickAdapter<InviteInfo, BaseViewHolder> {
    public InviteUserAdapter(int layoutResId, @Nullable List<InviteInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteInfo item) {
        helper.setText(R.id.tv_name,"账号名称："+item.getAccountName());
        helper.setText(R.id.tv_phone,"账号电话："+item.getAccountPhone());
        // The pay-time view is held here because each branch below sets its background and its
        // text together, which the helper's setText alone cannot do.
        TextView view = helper.getView(R.id.tv_pay_time);
        // Account types 1, 2 and 3 each write a status label. Any other value falls to the empty
        // default, so tv_status keeps whatever text the view already had.
        switch (item.getAccountType()){
            case 1:
                helper.setText(R.id.tv_status,"试用用户");
                break;
            case 2:
                helper.setText(R.id.tv_status,"年费用户");
                break;
            case 3:
                helper.setText(R.id.tv_status,"买断用户");
                break;
            default:
        }
        // getExpireTime is dereferenced here and again in the day count, so a null expiry throws
        // NullPointerException before anything else is bound. These two Date values are only
        // logged.
        Date date = new Date(item.getExpireTime().getTime());
        Log.d(TAG, "convert: "+date);
        Log.d(TAG, "convert: "+new Date(System.currentTimeMillis()));
        // Whole days left, rounded down: 36 hours gives 1, 23 hours gives 0, 23 hours past gives -1.
        // toIntExact throws only if the day count exceeds int range.
        Integer data = Math.toIntExact(Math.floorDiv(item.getExpireTime().getTime() - System.currentTimeMillis(), 86400000L));
        // Ten or more days gets the agree background, 0 to 9 days the deny background, and negative
        // the expired label.
        if (data>=10){
            view.setBackground(MyApplication.getContext().getDrawable(R.drawable.button_shape_agree));
            view.setText(data+"天");
        }else if (data>=0){
            view.setBackground(MyApplication.getContext().getDrawable(R.drawable.button_shape_deny));
            view.setText(data+"天");
        }else {
            view.setText("过期未缴费");
            view.setBackground(MyApplication.getContext().getDrawable(R.drawable.background_corner));
        }
        // Both dates go through DateTimeUtil.getStrTimeStamp, so their format is whatever that
        // helper produces.
        helper.setText(R.id.tv_register_date,"注册时间："+ DateTimeUtil.getStrTimeStamp(item.getRegisterTime()));
        helper.setText(R.id.tv_expire_date,"到期时间："+ DateTimeUtil.getStrTimeStamp(item.getExpireTime()));

    }
}
