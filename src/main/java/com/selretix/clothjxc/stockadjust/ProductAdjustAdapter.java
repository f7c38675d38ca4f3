/*
 * Binds each ProductAdjust to an item_product_adjust row that shows the product, its stock before
 * and after the adjustment, and an editable adjustment count. Typed counts reach the owner through
 * the setNumber callback, which setSetNumber must register before the user edits. The add,
 * subtract and delete buttons report through the adapter's child click listener. The type given to
 * the constructor fixes the mode for every row: 2 is read-only and any other value is editable.
 */
package com.selretix.clothjxc.stockadjust;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selretix.clothjxc.R;

import java.util.List;

public class ProductAdjustAdapter extends BaseQuickAdapter<ProductAdjust, BaseViewHolder> {

    List<ProductAdjust> productAdjusts;
    /**
     * Type 2 means the stored stock amount already includes the adjustment. This changes both the
     * stock arithmetic and whether the row can be edited.
     */
    int type;

    public ProductAdjustAdapter(List<ProductAdjust> adjusts,int type) {
        super(R.layout.item_product_adjust,adjusts);
        this.productAdjusts=adjusts;
        this.type=type;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductAdjust adjust) {
        TextInputEditText tv_number = helper.getView(R.id.tv_number);
        TextInputLayout til_number = helper.getView(R.id.til_number);
        // A recycled view still carries the watcher from its previous bind. Removing it keeps at
        // most one watcher per field and stops the setText below from firing a callback.
        Object oldWatcher = tv_number.getTag(R.id.tv_number);
        if(oldWatcher instanceof TextWatcher){
            tv_number.removeTextChangedListener((TextWatcher) oldWatcher);
        }

        helper.setText(R.id.tv_name,adjust.getName()+"["+adjust.getBarCode()+"]");
        helper.setText(R.id.tv_size,adjust.getSize());
        helper.setText(R.id.tv_color,adjust.getColor());
        // For stock 10 and adjustment 3, type 2 shows before 7 and after 10. Any other type shows
        // before 10 and after 13.
        if(type==2){
            helper.setText(R.id.tv_stock_before_adjust,"调整前库存:"+(adjust.getStockAmount()-adjust.getAdjustAmount()));
            helper.setText(R.id.tv_stock_after_adjust,"调整后库存:"+adjust.getStockAmount());
        }else{
            helper.setText(R.id.tv_stock_before_adjust,"调整前库存:"+adjust.getStockAmount());
            helper.setText(R.id.tv_stock_after_adjust,"调整后库存:"+(adjust.getStockAmount()+adjust.getAdjustAmount()));
        }
        helper.setText(R.id.tv_number,Integer.toString(adjust.getAdjustAmount()));

        //调整商品的点击事件
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_sub);
        helper.addOnClickListener(R.id.btn_delete);

        // Read-only mode disables the field, colours its text opaque blue, drops the end icon and
        // hides all three buttons. No branch restores them, which relies on type being the same
        // for every row.
        if(type==2){
            tv_number.setEnabled(false);
            tv_number.setTextColor(0xFF0000FF);
            til_number.setEndIconMode(TextInputLayout.END_ICON_NONE);
            helper.setVisible(R.id.btn_add,false);
            helper.setVisible(R.id.btn_sub,false);
            helper.setVisible(R.id.btn_delete,false);
        }

        //给editText添加监听事件
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number;
                if(!TextUtils.isEmpty(s.toString())){
                    // An empty field counts as 0; a partial entry such as "-" is not reported.
                    try {
                        number = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }else{
                    number = 0;
                }
                // Uses the holder's current adapter position, not the position at bind time, so
                // the number lands on the row the view now shows.
                setNumber.setNumber(helper.getAdapterPosition(),number);
            }
        };
        tv_number.addTextChangedListener(watcher);
        // The watcher is stored under the tv_number key so the next bind of this view can find and
        // remove it before adding a new one.
        tv_number.setTag(R.id.tv_number, watcher);

    }

    //定义接口
    public interface setNumber{
        /**
         * Called with the row's adapter position and the typed count. An empty field gives 0.
         */
        void setNumber(int position, int num);
    }

    //定义函数将RecycleView子项中EditText中的数据回传到Activity中
    private setNumber setNumber;

    //回传函数
    public void setSetNumber(setNumber setNumber) {
        // Must be called before any row's count is edited, because every watcher calls this
        // callback directly.
        this.setNumber = setNumber;
    }

}
