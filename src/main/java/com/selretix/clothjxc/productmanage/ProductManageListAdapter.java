/*
 * Binds each StatisticsArticleWithSize to an item_product_manage row: name with style number, size
 * and color sets, stock, sale price and a picture loaded with Glide. The type given to the
 * constructor decides which fields and which button label show. Taps on the detail button, the
 * manage button and the picture are passed on as child clicks to whatever listener is set on the
 * adapter.
 */
package com.selretix.clothjxc.productmanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProductManageListAdapter extends BaseQuickAdapter<StatisticsArticleWithSize, BaseViewHolder> {
    List<StatisticsArticleWithSize> statisticsArticleWithSizes;
    Context mContext;
    /**
     * 1 gives the management layout of the row; any other value gives the product picking layout.
     */
    int type;
    Map<String,String> mapAttr;
    public ProductManageListAdapter(@Nullable List<StatisticsArticleWithSize> statisticsArticleWithSizes, Context mContext, int type) {
        super(R.layout.item_product_manage, statisticsArticleWithSizes);
        this.statisticsArticleWithSizes=statisticsArticleWithSizes;
        this.mContext=mContext;
        this.type=type;
        mapAttr=MySharePreference.getAttr();
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, StatisticsArticleWithSize item) {
        ImageView iv_product_picture=helper.getView(R.id.iv_product_picture);
        // Sizes and colors arrive as comma-separated strings; the HashSet drops repeats, so
        // "S,M,S" shows as a two-element set, in no fixed order.
        final HashSet<String> sizeset = new HashSet(Arrays.asList(item.getSize().split(",")));
        final HashSet<String> colorset = new HashSet(Arrays.asList(item.getColor().split(",")));
        helper.setText(R.id.tv_product_name,item.getName()+"["+item.getStyle_number()+"]");
        helper.setText(R.id.tv_product_size,mapAttr.get("size")+":"+sizeset.toString());
        helper.setText(R.id.tv_product_color,mapAttr.get("color")+":"+colorset.toString());
        helper.setText(R.id.tv_product_stock,"库存："+item.getStock_amount());
        helper.setText(R.id.tv_sale_price, TypeChange.DecimalToString(item.getSale_price())+"元");
        // The first picture is shown when there is one; otherwise a placeholder drawable is
        // loaded.
        if (item.getPictures() !=null&& item.getPictures().size()!=0){
            Glide.with(mContext).load(item.getPictures().get(0)).into(iv_product_picture);
        }else {
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(iv_product_picture);
        }
        // setGone with false hides the view: management rows hide the sale price, picking rows
        // hide the detail button and the stock.
        if (type==1) {
            helper.setText(R.id.btn_manage,"商品管理");
            helper.setGone(R.id.tv_sale_price, false);
        }else {
            helper.setText(R.id.btn_manage,"选择商品");
            helper.setGone(R.id.btn_detail, false);
            helper.setGone(R.id.tv_product_stock, false);
        }
        // These three views report taps through the adapter's child click listener instead of
        // handling them in the row.
        helper.addOnClickListener(R.id.btn_detail);
        helper.addOnClickListener(R.id.btn_manage);
        helper.addOnClickListener(R.id.iv_product_picture);
    }
}
