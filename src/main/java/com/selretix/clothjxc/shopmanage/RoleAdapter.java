/*
 * Shows each AccountRole as a row with its prefixed role name and registers its delete and edit
 * buttons as child click targets, leaving the handling to whatever listener the hosting screen
 * sets on the adapter.
 */
package com.selretix.clothjxc.shopmanage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.AccountRole;

import java.util.List;

public class RoleAdapter extends BaseQuickAdapter<AccountRole, BaseViewHolder> {
    public RoleAdapter(List<AccountRole> data) {
        super(R.layout.item_role, data);
    }

    @Override
    protected void convert( BaseViewHolder baseViewHolder, AccountRole accountRole) {
        baseViewHolder.setText(R.id.tv_role_name,"角色名称："+accountRole.getRole_name());
        baseViewHolder.addOnClickListener(R.id.ib_delete);
        baseViewHolder.addOnClickListener(R.id.ib_edit);
    }
}
