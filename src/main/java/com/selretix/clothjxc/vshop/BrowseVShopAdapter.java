/*
 * Binds each BrowseVShop row to its shop entity's name, online state and category, plus the
 * product count, and hides buttons according to the adapter-wide type.
 */
package com.selretix.clothjxc.vshop;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.VshopEntity;

import java.util.List;

public class BrowseVShopAdapter extends BaseQuickAdapter<BrowseVShop, BaseViewHolder> {
    List<BrowseVShop> browseVShops;
    int type;

    public BrowseVShopAdapter(int layoutResId, List<BrowseVShop> browseVShops, int type) {
        super(R.layout.item_browse_vshop, browseVShops);
        this.browseVShops = browseVShops;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseVShop item) {
        VshopEntity vshopEntity = item.getVshopEntity();
        // Type 1 hides the choose button, and every other type hides modify, delete and browse.
        // Because type is fixed per adapter, no branch needs to show them again on a recycled row.
        if (type == 1) {
            helper.setGone(R.id.btn_choose, false);
        } else {
            helper.setGone(R.id.btn_modify, false);
            helper.setGone(R.id.btn_delete, false);
            helper.setGone(R.id.btn_browse_product, false);
        }
        helper.setText(R.id.tv_name, "名称：" + vshopEntity.getName());
        // A null or zero launch flag reads as offline (下线); any other value reads as online (上线).
        helper.setText(R.id.tv_launch, "状态：" + (vshopEntity.getLaunch() != null && vshopEntity.getLaunch() != 0 ? "上线" : "下线"));
        helper.setText(R.id.tv_category, "类别：" + vshopEntity.getCategory());
        helper.setText(R.id.tv_amount, "商品数量" + item.getProductAmount());
        helper.addOnClickListener(R.id.btn_modify);
        helper.addOnClickListener(R.id.btn_choose);
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.btn_browse_product);
    }
}
