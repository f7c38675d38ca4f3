/*
 * Shows each search-history string in one text view and reports taps on it as child clicks, so the
 * host can act on the tapped entry.
 */
package com.selretix.clothjxc.vshop;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    List<String> searchHistories;

    public SearchHistoryAdapter(int layoutResId, List<String> searchHistories) {
        super(layoutResId, searchHistories);
        this.searchHistories = searchHistories;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_share_first_category, item);
        // The clickable view is the text itself, so the listener gets the tapped row's position
        // and can look up the string in the list.
        helper.addOnClickListener(R.id.tv_share_first_category);
    }
}
