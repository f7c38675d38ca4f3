/*
 * Binds each share-product category's name to a row. An optional callback lets the owner add its
 * own per-row styling; it receives the holder and the layout position after the name and click are
 * set.
 */
package com.selretix.clothjxc.vshop;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;

import java.util.List;

public class ShareProductCategoryAdapter extends BaseQuickAdapter<ShareProductCategoryEntity, BaseViewHolder> {
    List<ShareProductCategoryEntity> shareProductCategoryEntities;
    private ItemSelectedCallBack mCallBack;
    public ShareProductCategoryAdapter(List<ShareProductCategoryEntity> shareProductCategoryEntities) {
        super(R.layout.item_shareproduct_category, shareProductCategoryEntities);
        this.shareProductCategoryEntities = shareProductCategoryEntities;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareProductCategoryEntity item) {
        helper.setText(R.id.tv_category_name, item.getName());
        helper.addOnClickListener(R.id.tv_category_name);
        // Without a callback, only the name and its click are bound. A callback set later applies
        // only to rows bound afterwards.
        if (mCallBack != null) {
            mCallBack.convert(helper, helper.getLayoutPosition());
        }
    }

    public ItemSelectedCallBack getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(ItemSelectedCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface ItemSelectedCallBack {
        void convert(BaseViewHolder holder, int position);
    }
}
