/*
 * Binds each ProductPictureToShow to a picture cell, loading it with Glide from either its server
 * path or its local path. The type given at construction decides whether the delete icon appears.
 * Taps on that icon reach the adapter's child-click listener, which gets the item position.
 */
package com.selretix.clothjxc.purchase;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class ProductPictureAdapter extends BaseQuickAdapter<ProductPictureToShow, BaseViewHolder> {

    List<ProductPictureToShow> productPictureToShows;
    Context context;
    /*
    * 用于展示编辑界面时，判断是否需要显示删除键
    * type=1 -> 新建商品
    * type=2 -> 编辑商品
    * type=3 -> 查看商品
    * */
    int type;

    public ProductPictureAdapter(int layoutResId, List<ProductPictureToShow> productPictureToShows,
                                 Context context, int type) {
        super(layoutResId, productPictureToShows);
        this.productPictureToShows = productPictureToShows;
        this.context = context;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductPictureToShow item) {
        ImageView imageView = helper.getView(R.id.iv_product_picture);

        helper.setVisible(R.id.iv_delete, item.selected);
        // After this call the delete icon is hidden only in view mode (type 3) and shown for new
        // and edit.
        helper.setVisible(R.id.iv_delete, type != 3 );

        // The show_server_picture flag alone picks the source, so the other path is ignored even
        // when it is set.
        if(item.show_server_picture){
            Glide.with(context).load(item.getPicture_from_server()).into(imageView);
        }
        else{
            Glide.with(context).load(item.getPicture_from_local()).into(imageView);
        }
        helper.addOnClickListener(R.id.iv_delete);
    }
}
