/*
 * Binds the phone and content text of each CustomerService item into a row and registers the call
 * button for child clicks. Unlike the same-named adapter in the customservice package, it ignores
 * the item's type and reads getContent.
 */
package com.selretix.clothjxc.firstpage;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class CustomerServiceAdapter extends BaseQuickAdapter<CustomerService, BaseViewHolder> {
    List<CustomerService> customerServices;
    public CustomerServiceAdapter(int layoutResId, @Nullable List<CustomerService> data) {
        super(layoutResId, data);
        customerServices = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomerService item) {
        helper.addOnClickListener(R.id.btn_call);
        helper.setText(R.id.tv_phone, item.getPhone());
        helper.setText(R.id.tv_content, item.getContent());

    }
}
