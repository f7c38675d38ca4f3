/*
 * Binds the right column of a picker from ScrollBean cells, using the section layout for group
 * headers and the item layout for items.
 */
package com.selretix.clothjxc.purchase;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

/**
 * Right grid of a picker: a full-width title per group, then the group's items; a chosen item is
 * drawn grey with white text.
 */
public class ScrollRightAdapter extends BaseSectionQuickAdapter<ScrollBean, BaseViewHolder> {

    public ScrollRightAdapter(int layoutResId, int sectionHeadResId, List<ScrollBean> data, Context context) {
        super(layoutResId, sectionHeadResId, data);
        // mContext is the base adapter's context field, set here from the caller.
        mContext = context;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ScrollBean item) {
        helper.setText(R.id.right_title, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScrollBean item) {
        // Only item cells reach convert, so t is set here. Both colours are set on every bind
        // because a recycled view would otherwise keep an earlier cell's look.
        boolean select = item.t.isSelect();
        helper.setText(R.id.right_text, item.t.getText());
        helper.setBackgroundColor(R.id.right_text, select ? Color.GRAY : Color.WHITE);
        helper.setTextColor(R.id.right_text, select ? Color.WHITE : Color.BLACK);
    }
}
