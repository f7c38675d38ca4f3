/*
 * Binds each StatisticsArticleWithSize to an item_product_manage_weixin row, much as the product
 * list adapter does, but driven by the item's launch value. A product with launch 1 shows its
 * share icons and the offline button, and one with launch 0 shows the online button. The two
 * buttons, the picture and both share icons report taps as child clicks, so the listener decides
 * what going online, offline or sharing does.
 */
package com.selretix.clothjxc.productmanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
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

public class ProductManageWeixinAdapter  extends BaseQuickAdapter<StatisticsArticleWithSize, BaseViewHolder> {
    List<StatisticsArticleWithSize> statisticsArticleWithSizes;
    Context mContext;
    Map<String,String> mapAttr;
    public ProductManageWeixinAdapter(@Nullable List<StatisticsArticleWithSize> statisticsArticleWithSizes, Context mContext) {
        super(R.layout.item_product_manage_weixin, statisticsArticleWithSizes);
        this.statisticsArticleWithSizes=statisticsArticleWithSizes;
        this.mContext=mContext;
        mapAttr=MySharePreference.getAttr();
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, StatisticsArticleWithSize item) {
        ImageView iv_product_picture=helper.getView(R.id.iv_product_picture);
        // Comma-separated size and color strings go through a HashSet to drop repeats, so
        // "red,blue,red" shows two entries in no fixed order.
        final HashSet<String> sizeset = new HashSet(Arrays.asList(item.getSize().split(",")));
        final HashSet<String> colorset = new HashSet(Arrays.asList(item.getColor().split(",")));
        helper.setText(R.id.tv_product_name,item.getName()+"["+item.getStyle_number()+"]");
        helper.setText(R.id.tv_product_size,mapAttr.get("size")+":"+sizeset.toString());
        helper.setText(R.id.tv_product_color,mapAttr.get("color")+":"+colorset.toString());
        helper.setText(R.id.tv_product_stock,"库存："+item.getStock_amount());
        // The price is formatted by TypeChange.DecimalToString and shown after a label, with no
        // currency suffix, unlike the list adapter.
        helper.setText(R.id.tv_product_price, "销售价格："+TypeChange.DecimalToString(item.getSale_price()) );
        // The first picture is shown when there is one; otherwise a placeholder drawable is
        // loaded.
        if (item.getPictures() !=null&& item.getPictures().size()!=0){
            Glide.with(mContext).load(item.getPictures().get(0)).into(iv_product_picture);
        }else {
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(iv_product_picture);
        }
        // Share icons show only when launch is 1; for any other value setGone hides them, which
        // also resets a recycled row.
        helper.setGone(R.id.iv_share_friend, item.getLaunch()==1 ?true:false);
        helper.setGone(R.id.iv_share_line, item.getLaunch()==1 ?true:false);
        // These five views report taps through the adapter's child click listener, so the row
        // itself handles none of them.
        helper.addOnClickListener(R.id.btn_online);
        helper.addOnClickListener(R.id.btn_offline);
        helper.addOnClickListener(R.id.iv_product_picture);
        helper.addOnClickListener(R.id.iv_share_friend);
        helper.addOnClickListener(R.id.iv_share_line);
        Button btn_online = helper.getView(R.id.btn_online);
        Button btn_offline=helper.getView(R.id.btn_offline);
        // Only the button for the opposite action is left showing. For 0 or 1 that button is set
        // back to VISIBLE so a recycled row shows it again, and values
        // other than 0 or 1 hide neither button.
        switch (item.getLaunch()){
            case 0:
                btn_online.setVisibility(View.VISIBLE);
                btn_offline.setVisibility(View.GONE);
                break;
            case 1:
                btn_offline.setVisibility(View.VISIBLE);
                btn_online.setVisibility(View.GONE);
                break;
        }
    }
}
