/*
 * Binds coupon definitions in one of two modes chosen by the type flag. Mode 1 is for issuing
 * coupons and shows the delivery and QR buttons. Any other mode is for picking a coupon and shows
 * only the choose button. In every row the buttons are disabled once the coupon's end time has
 * passed. The caller supplies the layout, and that layout must contain every view id used below.
 */
package com.selretix.clothjxc.coupons;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.CouponEntity;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

/**
 * 一个adapter出两种视图
 */
public class CouponsManageAdapter extends BaseQuickAdapter<CouponEntity, BaseViewHolder> {
    List<CouponEntity> couponEntities;
    int type;

    public CouponsManageAdapter(int layoutResId, List<CouponEntity> couponEntities , int type) {
        super(layoutResId, couponEntities);
        this.couponEntities = couponEntities;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CouponEntity couponEntity) {

        // Both validity times must be non-null. The end time is also read below for the expiry
        // check.
        baseViewHolder.setText(R.id.tv_coupons_time,"有效期：从"+ DateTimeUtil.getStrTimeStamp(couponEntity.getValidStartTime())+"到"+DateTimeUtil.getStrTimeStamp(couponEntity.getValidEndTime()));
        baseViewHolder.setText(R.id.tv_coupons_detail,"满"+couponEntity.getMinSpend()+"元减"+couponEntity.getDiscount()+"元");
        baseViewHolder.addOnClickListener(R.id.btn_delivery);
        baseViewHolder.addOnClickListener(R.id.btn_choose);
        // The btn_qrCode view is always hidden. The QR action is handled only through btn_qrCode2.
        baseViewHolder.setGone(R.id.btn_qrCode,false);
        baseViewHolder.addOnClickListener(R.id.btn_qrCode2);
        baseViewHolder.setText(R.id.tv_coupons_valid_days,"有效时长："+couponEntity.getValidDays()+"天");
        Button btn_choose = baseViewHolder.getView(R.id.btn_choose);
        Button btn_delivery = baseViewHolder.getView(R.id.btn_delivery);
        Button btn_qrCode = baseViewHolder.getView(R.id.btn_qrCode2);

        // An end time exactly equal to now still counts as valid. The enabled state is reset on
        // every bind so that recycled rows never carry over a stale state.
        if(couponEntity.getValidEndTime().getTime() < System.currentTimeMillis()){
            //过期的优惠券不能点击
            btn_delivery.setEnabled(false);
            btn_choose.setEnabled(false);
            btn_qrCode.setEnabled(false);

        }else {
            btn_delivery.setEnabled(true);
            btn_choose.setEnabled(true);
            btn_qrCode.setEnabled(true);

        }
        // Only visibility is switched by mode. The enabled state set above still applies to
        // whichever buttons stay shown.
        if(type == 1){
            btn_choose.setVisibility(View.GONE);
        }else {
            btn_delivery.setVisibility(View.GONE);
            btn_qrCode.setVisibility(View.GONE);
        }
    }
}
