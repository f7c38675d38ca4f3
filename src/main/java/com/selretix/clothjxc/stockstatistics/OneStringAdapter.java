/*
 * Binds each string to the tv_category text of an item_one_string row, such as one category name
 * per row, and registers that text for the adapter's child click listener.
 */
package com.selretix.clothjxc.stockstatistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class OneStringAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    List<String> strings;

    public OneStringAdapter(List<String> strings) {
        super(R.layout.item_one_string,strings);
        this.strings=strings;
    }

    @Override
    protected void convert(BaseViewHolder helper, String string) {

        helper.setText(R.id.tv_category,string);

        //品类点击事件
        helper.addOnClickListener(R.id.tv_category);


    }
}
