/*
 * Lists point adjustments with their time (to the minute), the amount and the reason. The caller
 * supplies the layout.
 */
package com.selretix.clothjxc.customer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.PointsAdjustEntity;
import com.selretix.clothjxc.mytool.DateTimeUtil;

import java.util.List;

public class PointAdjustAdapter extends BaseQuickAdapter<PointsAdjustEntity, BaseViewHolder> {
    List<PointsAdjustEntity> pointsAdjustEntities;

    public PointAdjustAdapter(int layoutResId, List<PointsAdjustEntity> pointsAdjustEntities) {
        super(layoutResId, pointsAdjustEntities);
        this.pointsAdjustEntities = pointsAdjustEntities;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PointsAdjustEntity pointsAdjustEntity) {
        baseViewHolder.setText(R.id.tv_adjust_time,"调整时间："+ DateTimeUtil.getStrTimeStampMinute(pointsAdjustEntity.getAdjustTime()));
        // The adjust value must be non-null because toString is called on it. A null reason is
        // shown as "null" instead.
        baseViewHolder.setText(R.id.tv_adjust_value,"调整数量："+pointsAdjustEntity.getAdjustValue().toString());
        baseViewHolder.setText(R.id.tv_adjust_reason,"调整原因："+pointsAdjustEntity.getAdjustReason());
    }
}
