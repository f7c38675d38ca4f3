/*
 * Lists the coupons on offer when a coupon is being picked and fills each row with its validity
 * window and its "spend X, save Y" terms. The type flag picks the mode. In mode 1 each row's
 * choose button is enabled only when the coupon's terms fit the sale total and the coupon is
 * currently valid. In mode 2 the button is hidden. Taps on the button go to the adapter's
 * child-click listener.
 */
package com.selretix.clothjxc.coupons;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.CouponsForMiniProgram;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.math.BigDecimal;
import java.util.List;

public class CouponReceiveAdapter extends BaseQuickAdapter<CouponsForMiniProgram, BaseViewHolder> {
    /**
     * The same list that is handed to the base adapter, kept here as a field.
     */
    List<CouponsForMiniProgram> couponsForMiniPrograms;
    int type;
    /**
     * Sale total in whole units. Only the three-argument constructor sets it.
     */
    Long saleMoney;

    public CouponReceiveAdapter(List<CouponsForMiniProgram> couponsForMiniPrograms , BigDecimal saleMoney , int type){
        super(R.layout.item_coupon_receive, couponsForMiniPrograms);
        this.couponsForMiniPrograms = couponsForMiniPrograms;
        this.type = type;
        // longValue drops the fraction, so a total of 199.99 is compared as 199 and a coupon
        // needing 200 stays disabled.
        this.saleMoney = saleMoney.longValue();
    }

    public CouponReceiveAdapter(List<CouponsForMiniProgram> couponsForMiniPrograms, int type){
        super(R.layout.item_coupon_receive, couponsForMiniPrograms);
        this.couponsForMiniPrograms = couponsForMiniPrograms;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CouponsForMiniProgram couponsForMiniProgram) {
        baseViewHolder.setText(R.id.tv_coupons_time,"有效期：从"+ DateTimeUtil.getStrTimeStamp(couponsForMiniProgram.getCouponEntity().getValidStartTime())+"到"+DateTimeUtil.getStrTimeStamp(couponsForMiniProgram.getCouponEntity().getValidEndTime()));
        baseViewHolder.setText(R.id.tv_coupons_detail,"满"+couponsForMiniProgram.getCouponEntity().getMinSpend()+"元减"+couponsForMiniProgram.getCouponEntity().getDiscount()+"元");
        Button btn_choose =  baseViewHolder.getView(R.id.btn_choose);
        // Mode 1 unboxes saleMoney, so it needs the constructor that takes a sale total.
        if(type==1){
            //收银结算
            if(saleMoney >= couponsForMiniProgram.getCouponEntity().getMinSpend() && couponsForMiniProgram.getCouponEntity().getValidStartTime().getTime()<= System.currentTimeMillis()&& couponsForMiniProgram.getCouponEntity().getValidEndTime().getTime()>= System.currentTimeMillis()){
                // Both time checks use the current clock, so a row's state is fixed at the moment
                // it is bound.
                btn_choose.setEnabled(true);
            }else {
                btn_choose.setEnabled(false);
            }

        }else if(type==2){
            //遍历优惠券
            btn_choose.setVisibility(View.GONE);
        }
        baseViewHolder.addOnClickListener(R.id.btn_choose);
    }
}
