/*
 * Binds each StatisticsArticle to an item_statistics_product row with the name, style number,
 * stock, purchase count, prices and derived totals, and loads the first picture with Glide. Clicks
 * on the picture are reported through the adapter's child click listener. The constructor always
 * uses item_statistics_product, whatever layoutResId is passed.
 */
package com.selretix.clothjxc.stockstatistics;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;

import java.math.BigDecimal;
import java.util.List;

//查看库存款号的adapter
public class BrowseStockProductAdapter extends BaseQuickAdapter<StatisticsArticle, BaseViewHolder> {

    List<StatisticsArticle> statisticsArticles;
    Context mContext;

    public BrowseStockProductAdapter(int layoutResId, List<StatisticsArticle> statisticsArticles,Context mContext) {
        super(R.layout.item_statistics_product, statisticsArticles);
        this.statisticsArticles = statisticsArticles;
        this.mContext=mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticsArticle statisticsArticle) {

        helper.setText(R.id.tv_product_name,"名称："+statisticsArticle.getName());//名称
        helper.setText(R.id.tv_style_number,"款号："+statisticsArticle.getStyle_number());//款号
        helper.setText(R.id.tv_stock_amount,"库存："+statisticsArticle.getStock_amount());//库存
        helper.setText(R.id.tv_purchase_amount,"进货："+statisticsArticle.getPurchase_amount());//进货

        // A cost price of -999 marks a hidden cost, shown as **** for both cost fields. equals
        // also compares scale, so only a value of exactly -999 at scale 0 matches, while -999.00
        // does not.
        if(statisticsArticle.getCost_price().equals(BigDecimal.valueOf(-999))){
            helper.setText(R.id.tv_cost_price, "进货价："+ "****");//进货价
            helper.setText(R.id.tv_total_cost_price, "总成本："+ "****");//总成本
        }else{
            helper.setText(R.id.tv_cost_price, "进货价："+TypeChange.DecimalToString(statisticsArticle.getCost_price()));//进货价
            // Total cost is cost price times stock, for example 45.50 × 12 = 546.00, formatted by
            // TypeChange.DecimalToString.
            helper.setText(R.id.tv_total_cost_price, "总成本："+TypeChange.DecimalToString(statisticsArticle.getCost_price().multiply(BigDecimal.valueOf(statisticsArticle.getStock_amount()))));//总成本
        }
        helper.setText(R.id.tv_sale_price,"销售价："+TypeChange.DecimalToString(statisticsArticle.getSale_price()));//销售价
        // The total tag price uses the sale price the same way, for example 99 × 12 = 1188. It is
        // shown even when the cost is hidden.
        helper.setText(R.id.tv_total_sale_price,"总吊牌价："+TypeChange.DecimalToString(statisticsArticle.getSale_price().multiply(BigDecimal.valueOf(statisticsArticle.getStock_amount()))));//总销售价

        ImageView product_picture = helper.getView(R.id.iv_product_picture);
        // Loads the first picture URL when the list is non-null and non-empty. Otherwise a bundled
        // placeholder drawable is loaded, so a recycled row never keeps the previous product's
        // picture.
        if(statisticsArticle.getPictures()!=null&&statisticsArticle.getPictures().size()!=0){

            //glide显示图片
            Glide.with(mContext).load(statisticsArticle.getPictures().get(0)).into(product_picture);

        }else{
            //glide显示图片
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(product_picture);
        }

        //商品图片的点击事件
        helper.addOnClickListener(R.id.iv_product_picture);


    }
}
