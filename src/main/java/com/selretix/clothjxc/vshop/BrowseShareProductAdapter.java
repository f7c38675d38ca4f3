/*
 * Binds each BrowseProductShare to an item_product_share row: name with style number, size and
 * color sets, stock, sale price and the first picture. Taps on the buttons, picture or share icon
 * go to the base adapter's child-click listener, so the hosting screen decides what each one does.
 * The item's share status picks the share controls. A shared item shows a stop button with share
 * price and commission. An unshared one shows the customer and mall buttons.
 */
package com.selretix.clothjxc.vshop;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.BrowseProductShare;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.utils.MySharePreference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowseShareProductAdapter extends BaseQuickAdapter<BrowseProductShare, BaseViewHolder> {
    List<BrowseProductShare> browseProductShares;
    /**
     * Attribute labels fetched once, when the adapter is built. The entries under "size" and
     * "color" prefix those two lines of every row.
     */
    Map<String, String> mapAttr;
    Context mContext;

    public BrowseShareProductAdapter(int layoutResId, List<BrowseProductShare> browseProductShares, Context mContext) {
        super(R.layout.item_product_share, browseProductShares);
        this.browseProductShares = browseProductShares;
        this.mContext = mContext;
        mapAttr = MySharePreference.getAttr();
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseProductShare item) {
        ImageView iv = helper.getView(R.id.iv_product_picture);
        // Comma lists become sets, so repeats drop out and the order follows hashing: "S,M,S"
        // shows as a two-element set such as [S, M] after the size label.
        Set<String> sizes = new HashSet<>(Arrays.asList(item.getSize().split(",")));
        Set<String> colors = new HashSet<>(Arrays.asList(item.getColor().split(",")));
        helper.setText(R.id.tv_product_name, item.getName() + "[" + item.getStyle_number() + "]");
        helper.setText(R.id.tv_product_size, mapAttr.get("size") + ":" + sizes);
        helper.setText(R.id.tv_product_color, mapAttr.get("color") + ":" + colors.toString());
        helper.setText(R.id.tv_product_stock, "库存：" + item.getStock_amount());
        helper.setText(R.id.tv_product_price, "销售价格：" + TypeChange.DecimalToString(item.getSale_price()));
        // Each registered view forwards its taps to the adapter's child-click listener, along with
        // this row's position.
        helper.addOnClickListener(R.id.btn_online_customer);
        helper.addOnClickListener(R.id.btn_online_mall);
        helper.addOnClickListener(R.id.btn_offline);
        helper.addOnClickListener(R.id.iv_product_picture);
        helper.addOnClickListener(R.id.iv_share);
        // A missing or empty picture list shows the fallback drawable instead of the first
        // picture.
        if (item.getPictures() != null && item.getPictures().size() != 0) {
            Glide.with(mContext).load(item.getPictures().get(0)).into(iv);
        } else {
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(iv);
        }
        Button button = helper.getView(R.id.btn_offline);
        // A null or zero status means not shared. Status 1 labels the stop button for customer
        // sharing (客户共享), and any other value labels it for open sharing (开放共享). In this library's
        // BaseViewHolder, setGone(id, true) shows a view and false removes it from layout.
        if (item.getShareStatus() != null && item.getShareStatus() != 0) {
            button.setText("停止" + (item.getShareStatus() == 1 ? "客户共享" : "开放共享"));
            // Each branch shows the views the other branch hides, so a recycled row does not keep
            // the hidden state of an earlier item.
            helper.setGone(R.id.btn_online_customer, false);
            helper.setGone(R.id.btn_online_mall, false);
            helper.setGone(R.id.tv_share_price, true);
            helper.setGone(R.id.tv_share_commission, true);
            helper.setGone(R.id.tv_share_info, true);
            helper.setGone(R.id.btn_offline, true);
            helper.setText(R.id.tv_share_price, "共享价格：" + TypeChange.DecimalToString(item.getShare_price()));
            helper.setText(R.id.tv_share_commission, "销售佣金：" + TypeChange.DecimalToString(item.getShare_commission()));
        } else {
            helper.setGone(R.id.tv_share_price, false);
            helper.setGone(R.id.tv_share_commission, false);
            helper.setGone(R.id.tv_share_info, false);
            helper.setGone(R.id.btn_offline, false);
            helper.setGone(R.id.btn_online_customer, true);
            helper.setGone(R.id.btn_online_mall, true);
        }
    }
}
