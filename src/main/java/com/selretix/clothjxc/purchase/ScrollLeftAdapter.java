/*
 * Binds the group names of a picker's left column. The look of each row is left to the owner
 * through ItemSelectedCallBack, so the owner can mark the current group.
 */
package com.selretix.clothjxc.purchase;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

/**
 * Left list of a picker: one group name per row. The row's look (selected or not) is left to the
 * caller's callback; a tap on the row is reported as a child click on R.id.item.
 */
public class ScrollLeftAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private ItemSelectedCallBack mCallBack;

    public ScrollLeftAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.left_text, item);
        helper.addOnClickListener(R.id.item);
        if (mCallBack != null) {
            // Subtracting the header count turns the row's layout position into its index in the
            // data list. With no callback set, rows are drawn without any selected look.
            mCallBack.convert(helper, helper.getLayoutPosition() - getHeaderLayoutCount());
        }
    }

    public void setmCallBack(ItemSelectedCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface ItemSelectedCallBack {
        void convert(BaseViewHolder helper, int position);
    }
}
