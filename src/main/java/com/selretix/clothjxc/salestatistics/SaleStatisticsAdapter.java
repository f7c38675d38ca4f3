/*
 * Binds sale statistics rows. One type value set on the adapter decides for every row whether an
 * arrow is shown.
 */
package com.selretix.clothjxc.salestatistics;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.stockstatistics.StockStatistics;

import java.util.List;

/**
 * 销售统计行：类别（或颜色、尺码、款号）、件数、销售额。type 0 的行可以点开下一级（带箭头），type 1 为末级。
 */
public class SaleStatisticsAdapter extends BaseQuickAdapter<StockStatistics, BaseViewHolder> {
    int type;
    Context context;

    public SaleStatisticsAdapter(int layoutResId, List<StockStatistics> data, int type, Context context) {
        super(layoutResId, data);
        this.type = type;
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, StockStatistics item) {
        TextView tv_category = helper.getView(R.id.tv_category);
        // The arrow is set or cleared on every bind because rows are recycled. setType alone does
        // not redraw rows already on screen; they take the new type only when rebound.
        tv_category.setCompoundDrawablesWithIntrinsicBounds(null, null
                , type == 0 ? ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24) : null, null);
        // The item's sale_price is shown in tv_sale_price as text made by
        // TypeChange.DecimalToString.
        helper.setText(R.id.tv_category, item.getCategory())
                .setText(R.id.tv_amount, "" + item.getAmount())
                .setText(R.id.tv_sale_price, TypeChange.DecimalToString(item.getSale_price()));
    }
}
