/*
 * Lists shops in a permission editor, where each row shows a shop name, whether the shop is
 * granted to the account, and whether it is the default shop. Both checkboxes and their labels are
 * forwarded as child clicks.
 */
package com.selretix.clothjxc.shopmanage;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class ShopPermissionAdapter extends BaseQuickAdapter<ShopPermissionShow, BaseViewHolder> {

    public ShopPermissionAdapter(List<ShopPermissionShow> data) {
        super(R.layout.item_shop_permission, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ShopPermissionShow shopPermissionShow) {
        baseViewHolder.setText(R.id.tv_permission_name,shopPermissionShow.getShopPermissionItem().getShop_name());
        CheckBox cb_select = baseViewHolder.getView(R.id.cb_permission);
        CheckBox cb_default = baseViewHolder.getView(R.id.cb_default);


        // Both boxes are reset from the ShopPermissionShow on every bind, so a handler must update
        // is_select or the item's default flag before refreshing, or recycled rows revert.
        cb_select.setChecked(shopPermissionShow.is_select);
        cb_default.setChecked(shopPermissionShow.getShopPermissionItem().isDefault());

        baseViewHolder.addOnClickListener(R.id.cb_permission);
        baseViewHolder.addOnClickListener(R.id.tv_permission_name);
        baseViewHolder.addOnClickListener(R.id.cb_default);
        baseViewHolder.addOnClickListener(R.id.tv_default);

    }
}
