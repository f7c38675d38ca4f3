/*
 * Lists AccountAvailable entries with their name and phone behind fixed labels, and registers each
 * row's choose-account login button so the adapter's child click listener gets the chosen row's
 * position.
 */
package com.selretix.clothjxc.firstpage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.AccountAvailable;

import java.util.List;

public class ChooseAccountAdapter extends BaseQuickAdapter<AccountAvailable, BaseViewHolder> {
    List<AccountAvailable> accountAvailables;

    public ChooseAccountAdapter(List<AccountAvailable> data) {
        // The row layout is fixed here, not passed in by the caller.
        super(R.layout.itme_choose_account, data);
        accountAvailables = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountAvailable item) {
        helper.setText(R.id.tv_account_name, "账户名称："+item.getAccount_name());
        helper.setText(R.id.tv_account_phone, "手机号码："+item.getAccount_phone());
        helper.addOnClickListener(R.id.button_choose_account_login);

    }
}
