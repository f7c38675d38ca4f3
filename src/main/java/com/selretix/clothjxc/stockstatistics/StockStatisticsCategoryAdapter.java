/*
 * Binds each StockStatistics category row in item_stock_category, showing the category in
 * brackets, the amount and formatted cost and sale prices. An optional ItemSelectedCallBack gets
 * each bound holder so the owner can change the row's look per position.
 */
package com.selretix.clothjxc.stockstatistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.util.List;

public class StockStatisticsCategoryAdapter extends BaseQuickAdapter<StockStatistics, BaseViewHolder> {

    List<StockStatistics> stockStatistics;
    private ItemSelectedCallBack mCallBack;
    public StockStatisticsCategoryAdapter(List<StockStatistics> stockStatistics) {
        super(R.layout.item_stock_category, stockStatistics);
        this.stockStatistics=stockStatistics;
    }

    @Override
    protected void convert(BaseViewHolder helper, StockStatistics stockStatistics) {
        helper.setText(R.id.tv_category,"["+stockStatistics.getCategory()+"]");
        // The "" prefix turns the amount into text, so BaseViewHolder.setText does not read it as
        // a string resource id.
        helper.setText(R.id.tv_amount,""+stockStatistics.getAmount());

        // compareTo ignores scale, so both -999 and -999.00 count as the hidden-cost marker and
        // show ****.
        if(stockStatistics.getCost_price().compareTo(BigDecimal.valueOf(-999))==0){
            helper.setText(R.id.tv_cost_price,"****");
        }else{
            helper.setText(R.id.tv_cost_price,TypeChange.DecimalToString(stockStatistics.getCost_price()));
        }

        helper.setText(R.id.tv_sale_price,TypeChange.DecimalToString(stockStatistics.getSale_price()));


        if (mCallBack != null) {
            // The callback receives the layout position minus one. The row at layout position 3
            // reports 2.
            mCallBack.convert(helper, helper.getLayoutPosition() - 1);
        }

    }

    /**
     * Implemented by the owner to adjust a row after the adapter has filled its text.
     */
    public interface ItemSelectedCallBack {
        void convert(BaseViewHolder helper, int position);
    }

    /**
     * Only rows bound after this call reach the callback. Rows already on screen are passed only
     * when they are bound again.
     */
    public void setItemSelectedCallBack(ItemSelectedCallBack callBack) {
        mCallBack = callBack;
    }


}
