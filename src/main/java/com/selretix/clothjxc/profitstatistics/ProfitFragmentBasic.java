/*
 * Builds the basic profit view: it shows the order count, unit count, sales amount, cost, profit
 * and profit rate, then lists per-category figures in a RecyclerView. Both inputs are handed to
 * the constructor and read only in onCreateView. Cost is summed from the per-category
 * StockStatistics list, while the order count, unit count and sales amount come from SaleBscInfo.
 * The same category list then backs the ProfitStatisticsCategoryAdapter below the totals.
 */
package com.selretix.clothjxc.profitstatistics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.SaleBscInfo;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.stockstatistics.StockStatistics;

import java.math.BigDecimal;
import java.util.ArrayList;

//利润基本信息Fragment
public class ProfitFragmentBasic extends Fragment {
    private static final String TAG = "ProfitFragmentBasic";
    /**
     * Supplies the order number, unit total and sales amount; it must be non-null, since
     * onCreateView dereferences it directly.
     */
    SaleBscInfo saleBscInfo;
    /**
     * Per-category rows: their cost prices are summed into the total cost, and the same list feeds
     * the category adapter, so it must be non-null.
     */
    ArrayList<StockStatistics> stockStatistics;

    public ProfitFragmentBasic(SaleBscInfo saleBscInfo, ArrayList<StockStatistics> stockStatistics) {
        this.saleBscInfo = saleBscInfo;
        this.stockStatistics = stockStatistics;
    }

    public static ProfitFragmentBasic newInstance(SaleBscInfo saleBscInfo, ArrayList<StockStatistics> stockStatistics) {
        return new ProfitFragmentBasic(saleBscInfo, stockStatistics);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profit_basic, container, false);
        TextView tv_orders_num = view.findViewById(R.id.tv_orders_num);    //销售单数
        TextView tv_units_number = view.findViewById(R.id.tv_units_number);    //销售件数
        TextView tv_total_cost_price = view.findViewById(R.id.tv_total_cost_price);    //销售成本
        TextView tv_total_profit = view.findViewById(R.id.tv_total_profit);    //利润
        TextView tv_total_sale_price = view.findViewById(R.id.tv_total_sale_price);    //销售金额
        TextView tv_profit_rate = view.findViewById(R.id.tv_profit_rate);    //利润率

        Log.d("TAG", "onCreateView: "+saleBscInfo);
        // A null sales amount is treated as zero, so the subtraction and the rate below never see
        // null; cost starts at zero and stays zero for an empty category list.
        BigDecimal cost=BigDecimal.ZERO,sale = BigDecimal.ZERO;

        if(saleBscInfo.getSale_price()==null){
            sale=BigDecimal.ZERO;
        }else{
            sale=saleBscInfo.getSale_price();
        }

        // Each category's cost price must be non-null, because BigDecimal.add throws on a null
        // argument.
        for(StockStatistics stockStatistics1:stockStatistics){
            cost=cost.add(stockStatistics1.getCost_price());
        }

        Log.d(TAG, "onCreateView: "+sale);
        String profitRate;
        // If either total is zero, the rate is "0" instead of a division by zero. Otherwise it is
        // (sale - cost) / sale, rounded half-up to three places, times 100: sale 200 and cost 150
        // give 50 / 200 = 0.250, then 25.000 before DecimalToString formats it.
        if(cost.compareTo(BigDecimal.ZERO)==0||sale.compareTo(BigDecimal.ZERO)==0){
            profitRate="0";
        }else {
            profitRate = TypeChange.DecimalToString(sale.subtract(cost).divide(sale, 3, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100)));
        }

        tv_orders_num.setText("销售单数：" + saleBscInfo.getOrder_number());
        // A null unit total is shown as 0.
        tv_units_number.setText("销售件数：" + (saleBscInfo.getTotal_amount()==null?"0":saleBscInfo.getTotal_amount()));
        tv_total_sale_price.setText("销售金额：" + TypeChange.DecimalToStringInt(saleBscInfo.getSale_price()));
        tv_total_cost_price.setText("成本金额：" + TypeChange.DecimalToStringInt(cost));
        // Profit uses the null-guarded sale value and is negative when cost exceeds sales.
        tv_total_profit.setText("利润金额：" + TypeChange.DecimalToStringInt(sale.subtract(cost)));
        tv_profit_rate.setText("利润率：" + profitRate + "%");

        RecyclerView rv_first_category = view.findViewById(R.id.rv_first_category);
        ProfitStatisticsCategoryAdapter profitStatisticsCategoryAdapter = new ProfitStatisticsCategoryAdapter(stockStatistics);
        rv_first_category.setAdapter(profitStatisticsCategoryAdapter);
        // The header reuses the row layout item_profit_category, inflated without a parent, and
        // sits above the category rows.
        View header=LayoutInflater.from(getContext()).inflate(R.layout.item_profit_category,null);
        profitStatisticsCategoryAdapter.setHeaderView(header);
        rv_first_category.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_first_category.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }
}
