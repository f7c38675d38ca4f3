/*
 * Binds BrowseAlertInfo notices into rows: the notice entity supplies the title and content, and
 * is_read chooses the read label, its icon and whether the mark-read button shows. The mark-read
 * and browse-detail buttons are registered for child clicks. The held context is used only to load
 * the unread icon.
 */
package com.selretix.clothjxc.firstpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class AlertInfoAdapter extends BaseQuickAdapter<BrowseAlertInfo, BaseViewHolder> {
    List<BrowseAlertInfo> browseAlertInfos;
    Context context;
    public AlertInfoAdapter(int layoutResId, @Nullable List<BrowseAlertInfo> data, Context context) {
        super(layoutResId, data);
        browseAlertInfos = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseAlertInfo item) {

        TextView textView = helper.getView(R.id.tv_is_read);
        Button button = helper.getView(R.id.btn_set_read);
        helper.setText(R.id.tv_title,item.getNoticeEntity().getTitle());
        helper.setText(R.id.tv_content,item.getNoticeEntity().getContent());

        // Unread items get the 未读 label, icon and button; read items get the layout's look back,
        // as a recycled row may keep an earlier unread item's.
        if (!item.is_read) {
            textView.setText("未读");
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_baseline_clear_24);
            // setCompoundDrawables draws with the drawable's own bounds, so without this 48 by 48
            // pixel box the icon would not appear.
            drawable.setBounds(0, 0, 48, 48);
            textView.setCompoundDrawables(drawable, null, null, null);
            button.setVisibility(View.VISIBLE);
        } else {
            textView.setText("已读");
            textView.setCompoundDrawables(null, null, null, null);
            button.setVisibility(View.GONE);
        }
        // Registered on every row, read or not; on read rows the button is GONE, so it cannot be
        // tapped there.
        helper.addOnClickListener(R.id.btn_set_read);
        helper.addOnClickListener(R.id.btn_browse_detail);


    }
}
