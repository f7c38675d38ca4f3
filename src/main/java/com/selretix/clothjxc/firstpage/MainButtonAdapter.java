/*
 * Shows each UserPermissionItem as a labelled icon button. getIcon is passed straight to
 * setImageResource, so it must hold a drawable resource id. No child views are registered for
 * clicks.
 */
package com.selretix.clothjxc.firstpage;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class MainButtonAdapter extends BaseQuickAdapter<UserPermissionItem, BaseViewHolder> {
    List<UserPermissionItem> userPermissionItems;
    public MainButtonAdapter(int layoutResId, @Nullable List<UserPermissionItem> data) {
        super(layoutResId, data);
        userPermissionItems = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserPermissionItem item) {
        helper.setText(R.id.tv_button_name, item.getName());
        helper.setImageResource(R.id.iv_button_icon, item.getIcon());

    }
}
