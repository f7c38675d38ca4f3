/*
 * Binds each ChooseShareProduct to an item_choose_share_product row showing name, size and color
 * sets, stock, share price and commission in yuan, and the first picture. The adapter-wide type
 * picks the buttons: type 1 hides delete and both share buttons, and other types hide choose. All
 * button taps go to the base adapter's child-click listener for the hosting screen to handle.
 */
package com.selretix.clothjxc.vshop;

import android.content.Context;
import android.widget.ImageView;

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
import java.util.Set;

public class ChooseShareProductAdapter extends BaseQuickAdapter<ChooseShareProduct, BaseViewHolder> {
    List<ChooseShareProduct> chooseShareProducts;
    Map<String, String> mapAttr;
    Context mContext;
    int type;

    public ChooseShareProductAdapter(int layoutResId, List<ChooseShareProduct> chooseShareProducts, Context context, int type) {
        super(R.layout.item_choose_share_product, chooseShareProducts);
        this.chooseShareProducts = chooseShareProducts;
        this.mContext = context;
        this.type = type;
        // Size and color labels, read once here and reused for every row.
        mapAttr = MySharePreference.getAttr();
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseShareProduct item) {
        ImageView iv = helper.getView(R.id.iv_product_picture);
        // Duplicates in the comma lists are dropped, and the displayed order follows the hash set
        // rather than the input.
        Set<String> sizes = new HashSet<>(Arrays.asList(item.getSize().split(",")));
        Set<String> colors = new HashSet<>(Arrays.asList(item.getColor().split(",")));
        helper.setText(R.id.tv_product_name, item.getName());
        helper.setText(R.id.tv_product_size, mapAttr.get("size") + ":" + sizes);
        helper.setText(R.id.tv_product_color, mapAttr.get("color") + ":" + colors.toString());
        helper.setText(R.id.tv_product_stock, "库存：" + item.getStock_amount());
        helper.setText(R.id.tv_share_price, "共享价格：" + TypeChange.DecimalToString(item.getShare_price()) + "元");
        helper.setText(R.id.tv_share_commission, "销售佣金：" + TypeChange.DecimalToString(item.getShare_commission()) + "元");
        // A missing or empty picture list falls back to the bundled alert drawable.
        if (item.getPictures() != null && item.getPictures().size() != 0) {
            Glide.with(mContext).load(item.getPictures().get(0)).into(iv);
        } else {
            Glide.with(mContext).load(R.drawable.ic_baseline_add_alert_24).into(iv);
        }
        // Here setGone(id, false) hides a view. Nothing is shown again because type never changes
        // after construction.
        if (type == 1) {
            helper.setGone(R.id.btn_product_delete, false);
            helper.setGone(R.id.btn_share_friend, false);
            helper.setGone(R.id.btn_share_line, false);
        } else {
            helper.setGone(R.id.btn_choose, false);
        }
        helper.addOnClickListener(R.id.btn_choose);
        helper.addOnClickListener(R.id.btn_product_delete);
        helper.addOnClickListener(R.id.btn_product_belong);
        helper.addOnClickListener(R.id.btn_share_friend);
        helper.addOnClickListener(R.id.btn_share_line);
    }
}
