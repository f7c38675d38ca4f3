/*
 * Binds each ProductEntity to an item_product_stock_detail row that shows one barcode's colour,
 * size, stock and purchase counts. Clicks on the barcode text are reported through the adapter's
 * child click listener.
 */
package com.selretix.clothjxc.stockstatistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.ProductEntity;

import java.util.List;

//单个型号的对应单个条码的库存信息adapter
public class ProductStockDetailAdapter extends BaseQuickAdapter<ProductEntity, BaseViewHolder> {

    List<ProductEntity> productEntities;

    public ProductStockDetailAdapter(List<ProductEntity> productEntities) {
        super(R.layout.item_product_stock_detail, productEntities);
        this.productEntities = productEntities;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductEntity productEntity) {

        // The barcode goes into the tv_color view and the colour plus size into tv_size, so the
        // clickable view is the one holding the barcode.
        helper.setText(R.id.tv_color,"["+productEntity.getBarCode()+"]");
        helper.setText(R.id.tv_size,productEntity.getColor()+" "+productEntity.getSize());
        // Prefixing "" makes a string, because passing an int to BaseViewHolder.setText selects
        // the overload that treats it as a string resource id.
        helper.setText(R.id.tv_stock_amount,""+productEntity.getStockAmount());
        helper.setText(R.id.tv_purchase_amount,""+productEntity.getPurchaseAmount());

        //条码的点击事件
        helper.addOnClickListener(R.id.tv_color);

    }
}
