/*
 * Binds each StockStatistics to an item_profit_category row showing its category, amount, cost,
 * sales, profit and profit rate, with money values formatted by TypeChange.DecimalToString.
 */
package com.selretix.clothjxc.profitstatistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.stockstatistics.StockStatistics;

import java.math.BigDecimal;
import java.util.List;

public class ProfitStatisticsCategoryAdapter extends BaseQuickAdapter<StockStatistics, BaseViewHolder> {

    List<StockStatistics> stockStatistics;

    public ProfitStatisticsCategoryAdapter(List<StockStatistics>stockStatistics) {
        super(R.layout.item_profit_category, stockStatistics);
        this.stockStatistics=stockStatistics;
    }

    @Override
    protected void convert(BaseViewHolder helper, StockStatistics item) {
        // Cost and sale prices must be non-null, because subtract and compareTo are called on
        // them.
        BigDecimal cost_price = item.getCost_price();
        BigDecimal sale_price = item.getSale_price();
        BigDecimal profit = sale_price.subtract(cost_price);
        String profitRate;
        // Zero sales give "0" to avoid dividing by zero. Otherwise cost 60 and sale 80 give a
        // profit of 20, and 20 / 80 = 0.250, rounded half-up to three places, times 100 = 25.000%.
        if(sale_price.compareTo(BigDecimal.ZERO)==0){
            profitRate="0";
        }else{
            profitRate = TypeChange.DecimalToString(profit.divide(sale_price, 3, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100)));
        }
        helper.setText(R.id.tv_category,item.getCategory())
                .setText(R.id.tv_amount,""+item.getAmount())
                .setText(R.id.tv_cost_price, TypeChange.DecimalToString(item.getCost_price()))
                .setText(R.id.tv_sale_price, TypeChange.DecimalToString(item.getSale_price()))
                .setText(R.id.tv_total_profit,TypeChange.DecimalToString(profit))
                .setText(R.id.tv_profit_rate,profitRate+"%");
    }
}
