/*
 * Shows up to three pictures per row, binding each String[] item to three ImageViews in
 * item_one_image with Glide. The constructor ignores layoutResId and always uses item_one_image.
 */
package com.selretix.clothjxc.stockstatistics;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class OneImageAdapter extends BaseQuickAdapter<String[], BaseViewHolder> {

    Context context;
    List<String[]> picture;

    public OneImageAdapter(int layoutResId, List<String[]> picture,Context context) {
        super(R.layout.item_one_image, picture);
        this.context = context;
        this.picture = picture;
    }

    @Override
    protected void convert(BaseViewHolder helper, String[] item) {
        ImageView iv_product_picture1 = helper.getView(R.id.iv_product_picture1);
        ImageView iv_product_picture2 = helper.getView(R.id.iv_product_picture2);
        ImageView iv_product_picture3 = helper.getView(R.id.iv_product_picture3);

        // The array must have at least three entries; empty or null entries skip loading and
        // clear the view.
        if (!TextUtils.isEmpty(item[0])) {
            //glide显示图片
            Glide.with(context).load(item[0]).into(iv_product_picture1);
        } else {
            // Clearing cancels any pending load into this recycled view and removes the image it
            // showed for an earlier row.
            Glide.with(context).clear(iv_product_picture1);
        }

        if (!TextUtils.isEmpty(item[1])) {
            //glide显示图片
            Glide.with(context).load(item[1]).into(iv_product_picture2);
        } else {
            Glide.with(context).clear(iv_product_picture2);
        }

        if (!TextUtils.isEmpty(item[2])) {
            //glide显示图片
            Glide.with(context).load(item[2]).into(iv_product_picture3);
        } else {
            Glide.with(context).clear(iv_product_picture3);
        }
    }
}
