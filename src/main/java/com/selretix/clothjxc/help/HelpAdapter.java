/*
 * Binds each help entry to a list row, showing its description followed by a bracketed label
 * picked from its numeric type. It also registers the browse button so taps on it reach the
 * adapter's child-click listener.
 */
package com.selretix.clothjxc.help;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class HelpAdapter extends BaseQuickAdapter<HelpEntity, BaseViewHolder> {
    public HelpAdapter(int layoutResId, @Nullable List<HelpEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HelpEntity item) {
        String type;
        // Type 1 gives "文字" and type 2 gives "视频". Any other value gives empty brackets, so a
        // description "Intro" shows as "Intro[]".
        if (item.getType() == 1) {
            type = "文字";
        } else if (item.getType() == 2) {
            type = "视频";
        } else {
            type = "";
        }
        helper.setText(R.id.tv_description,item.getDescription()+"["+type+"]");
        helper.addOnClickListener(R.id.btn_browse);
    }
}
