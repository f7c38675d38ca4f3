/*
 * Binds each ShopEntity in a list to the item_shop row, showing the shop name. The edit and delete
 * image buttons are registered as child clicks, which the list's owner handles through
 * BaseQuickAdapter's child-click listener.
 */
package com.selretix.clothjxc;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.bean.ShopEntity;

import java.util.List;

public class ShopAdapter  extends BaseQuickAdapter<ShopEntity, BaseViewHolder> {
    List<ShopEntity> shopEntities;

    public ShopAdapter(List<ShopEntity> shopEntities) {
        super(R.layout.item_shop, shopEntities);
        this.shopEntities = shopEntities;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopEntity item) {
        helper.setText(R.id.tv_shop_name, item.getShopName());
        helper.addOnClickListener(R.id.ib_edit);
        helper.addOnClickListener(R.id.ib_delete);
    }
}
