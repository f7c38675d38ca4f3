/*
 * Binds each ProductCreate to a product card showing name, count, sale price, style number, cost
 * and the first picture. The tv_bu view shows when any purchase detail has purchase type 2 or the
 * item's buhuo is 2. The type sets the modify button's label and whether delete shows, and both
 * buttons report taps through the adapter's child-click listener.
 */
package com.selretix.clothjxc.purchase;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;

import java.util.List;

public class ProductToShowAdapter extends BaseQuickAdapter<ProductCreate, BaseViewHolder> {

    List<ProductCreate> productToShows;
    Context context;

    /*
    * 用于展示编辑界面时，判断是否需要显示删除键
    * type=1 -> 新建商品
    * type=2 -> 查看商品
    * type=0 -> 扫描用途
    * */
    int type;
    /**
     * When false the cost field shows asterisks, so the cost price is never read or put on screen.
     */
    boolean showCost;

    public ProductToShowAdapter(int layoutResId, List<ProductCreate> p, Context context, int type, boolean showCost) {
        super(layoutResId, p);
        this.productToShows = p;
        this.context = context;
        this.type = type;
        this.showCost = showCost;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductCreate item) {
        boolean flag = false;

        // Stops at the first detail with purchase type 2, since one is enough to show tv_bu.
        for(PurchaseDetailEntity purchaseDetailEntity: item.getPurchaseDetailEntities()){
            if(purchaseDetailEntity.getPurchaseType().intValue() == 2){
                flag = true;
                break;
            }
        }
        if(item.getBuhuo() == 2){
            flag = true;
        }

        if(!showCost){
            helper.setText(R.id.tv_cost, "进价：****");
        }
        else{
            // The style entity and its cost price must be non-null here, because toString is
            // called on the price.
            helper.setText(R.id.tv_cost , "进价：" + item.getStyleEntity().getCostPrice().toString());
        }


        helper.setVisible(R.id.tv_bu, flag);
        helper.setText(R.id.tv_product_name, "名称：" + item.getStyleEntity().getName());
        helper.setText(R.id.tv_amount, "数量：" + item.getNumber());
        // The sale price must be non-null, because toString is called on it whatever showCost is.
        helper.setText(R.id.tv_sale_price, "售价：" + item.getStyleEntity().getOriginalSalePrice().toString());
        ImageView imageView = helper.getView(R.id.iv_product_picture);

        // With no pictures, a placeholder drawable is loaded so a recycled cell does not keep
        // another item's image.
        if(item.getProductPictureToShows() == null || item.getProductPictureToShows().size() == 0){
            Glide.with(context).load(R.drawable.ic_baseline_add_alert_24).into(imageView);
        }else {
            Log.d(TAG, "convert: 有图片");
            // Only the first picture is used: for a list of three, index 0 is shown, from its
            // server or local path as its show_server_picture flag says.
            if(item.getProductPictureToShows().get(0).isShow_server_picture()){
                Glide.with(context).load(item.getProductPictureToShows().get(0).getPicture_from_server()).into(imageView);
            }
            else{
                Glide.with(context).load(item.getProductPictureToShows().get(0).getPicture_from_local()).into(imageView);
            }
        }

        helper.setText(R.id.tv_style_number, "款号：" + item.getStyleEntity().getStyle_number());
        // Type 2 labels the button for viewing, while types 0 and 1 label it for changing.
        helper.setText(R.id.btn_modify, type == 2? "查看商品":"修改商品");
//        只有新建商品和扫描用途时显示删除键
        helper.setVisible(R.id.btn_delete,  type == 1 || type == 0);

        helper.addOnClickListener(R.id.btn_modify);
        helper.addOnClickListener(R.id.btn_delete);
    }
}
