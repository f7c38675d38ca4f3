/*
 * Binds each SupplierStockStatistics to an item_supplier_stock_category row that shows the
 * bracketed category, its style count and its formatted average sale price.
 */
package com.selretix.clothjxc.stockstatistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class SupplierStockStatisticsCategoryAdapter extends BaseQuickAdapter<SupplierStockStatistics, BaseViewHolder> {

    List<SupplierStockStatistics> supplierStockStatistics;

    public SupplierStockStatisticsCategoryAdapter(List<SupplierStockStatistics> supplierStockStatistics) {
        super(R.layout.item_supplier_stock_category, supplierStockStatistics);
        this.supplierStockStatistics=supplierStockStatistics;
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierStockStatistics supplierStockStatistics) {
        helper.setText(R.id.tv_category,"["+supplierStockStatistics.getCategory()+"]");
        // String concatenation makes the count text. A null count shows as "null" rather than
        // being read as a resource id.
        helper.setText(R.id.tv_amount,""+supplierStockStatistics.getStyleAmount());
        // The average sale price goes through TypeChange.DecimalToString, the same formatter used
        // for the other price views.
        helper.setText(R.id.tv_avg_sale_price,TypeChange.DecimalToString(supplierStockStatistics.getAvgSalePrice()));
    }
}
