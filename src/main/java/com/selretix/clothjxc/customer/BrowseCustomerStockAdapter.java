/*
 * Lists the stock items a customer has bought: name and article number, purchase and stock
 * quantities, size, colour and buy time, with the first product picture loaded through Glide. The
 * size and colour labels are read once from shared preferences when the adapter is built, and
 * every row uses them.
 */
package com.selretix.clothjxc.customer;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.List;
import java.util.Map;

public class BrowseCustomerStockAdapter extends BaseQuickAdapter<BrowseCustomerStock, BaseViewHolder> {
    List<BrowseCustomerStock> browseCustomerStocks;
    Context context;
    /**
     * Holds the label map from MySharePreference. It is read only in the constructor, so a later
     * change to the labels needs a new adapter.
     */
    Map<String,String> mapAttr;
    public BrowseCustomerStockAdapter(int layoutResId, List<BrowseCustomerStock> browseCustomerStocks,Context context) {
        super(layoutResId, browseCustomerStocks);
        this.browseCustomerStocks = browseCustomerStocks;
        this.context = context;
        // The constructor loads the label map from shared preferences once.
        mapAttr =  MySharePreference.getAttr();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BrowseCustomerStock browseCustomerStock) {
        baseViewHolder.setText(R.id.tv_product_name,browseCustomerStock.getName()+"["+browseCustomerStock.getArticleNumber()+"]");
        baseViewHolder.setText(R.id.tv_purchase_amount,"采购数量："+browseCustomerStock.getPurchaseAmount());
        baseViewHolder.setText(R.id.tv_product_stock,"库存数量："+browseCustomerStock.getStockAmount());
        // If "size" or "color" is missing from the map, the label shows "null" because a null
        // value is joined into the string.
        baseViewHolder.setText(R.id.tv_product_size,mapAttr.get("size") +"："+browseCustomerStock.getSize());
        baseViewHolder.setText(R.id.tv_product_color,mapAttr.get("color")+"："+browseCustomerStock.getColor());
        baseViewHolder.setText(R.id.tv_buy_time,"购买时间："+ DateTimeUtil.getStrTimeStamp(browseCustomerStock.getBuyTime()));
        ImageView iv_product_picture = baseViewHolder.getView(R.id.iv_product_picture);

        //加载图片
        if(browseCustomerStock.getPicture_url()!=null && browseCustomerStock.getPicture_url().size()!=0){
            // The image is loaded with the adapter's context, which is passed in by the caller.
            Glide.with(context).load(browseCustomerStock.getPicture_url().get(0)).into(iv_product_picture);
        }
    }
}
