/*
 * Binds StatisticsArticle search results into list items: the bracketed article number before the
 * name, the stock, and the sale price formatted through TypeChange.DecimalToString. It loads the
 * first picture with Glide, or a fallback drawable when there are no pictures. Clicks on the
 * picture are registered so the host can react to them.
 */
package com.selretix.clothjxc.wholesale;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;

import java.util.List;

public class SearchWholeSaleProductAdapter extends BaseQuickAdapter<StatisticsArticle, BaseViewHolder> {

    Context mContext;
    /**
     * The same list object that was passed to the base adapter as its data.
     */
    List<StatisticsArticle> statisticsArticles;

    public SearchWholeSaleProductAdapter(int layoutResId, List<StatisticsArticle> data, Context context) {
        super(layoutResId, data);
        this.statisticsArticles = data;
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticsArticle item) {

        helper.setText(R.id.tv_product_name, "["+item.getArticle_number()+"]"+item.getName());
        helper.setText(R.id.tv_product_stock, "库存："+item.getStock_amount());
        helper.setText(R.id.tv_product_price, "销售价："+ TypeChange.DecimalToString(item.getSale_price()));

        ImageView iv_product_picture =helper.getView(R.id.iv_product_picture);

        if (item.getPictures() != null && item.getPictures().size() != 0){
            String url = item.getPictures().get(0);
            Glide.with(mContext)
                    .load(url)
                    .into(iv_product_picture);
        }else {
            Glide.with(mContext)
                    .load(R.drawable.ic_baseline_add_alert_24)
                    .into(iv_product_picture);
        }

        // Passes picture taps to the adapter's child-click listener.
        helper.addOnClickListener(R.id.iv_product_picture);
    }
}
