/*
 * Binds size rows, each with a quantity field and +/- buttons, and reports every edit of the
 * quantity field to the setNumber callback along with the row's position. In view-only mode (type
 * 3) the buttons are hidden and the field is disabled. Clicks on the add, subtract and number
 * views are sent as child clicks to the owning screen. The watcher-in-tag pattern keeps one
 * watcher per recycled field.
 */
package com.selretix.clothjxc.chooseproduct;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.purchase.SizeAndNumber;

import java.util.List;

public class SupplierChooseSizeAdapter extends BaseQuickAdapter<SizeAndNumber, BaseViewHolder> {
    List<SizeAndNumber> sizeAndNumbers;
    /**
     * Decides whether the rows are editable. Only value 3 changes behavior in this adapter.
     */
    int type; //厂商：1，销售：2，查看：3


    public SupplierChooseSizeAdapter(int layoutResId, @Nullable List<SizeAndNumber> data, int type) {
        super(R.layout.item_choose_size_number, data);
        sizeAndNumbers = data;
        this.type = type;
    }


    @Override
    protected void convert(BaseViewHolder helper, SizeAndNumber item) {
        helper.setText(R.id.tv_size, item.getSize());
        TextInputEditText textInputEditText = helper.getView(R.id.tv_number);
        // The watcher from the last bind of this recycled view is stored under the view's own id
        // as tag key.
        Object oldWatcher = textInputEditText.getTag(R.id.tv_number);
        if (oldWatcher instanceof TextWatcher)
            textInputEditText.removeTextChangedListener((TextWatcher) oldWatcher);
        // The text is set while no watcher is attached. This keeps a bind from reporting the new
        // item's number under the old listener, and keeps binding from calling setNumber at all.
        helper.setText(R.id.tv_number, item.getNumber() + "");
        helper.setVisible(R.id.btn_add, type != 3);
        helper.setVisible(R.id.btn_sub, type != 3);
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_sub);
        helper.addOnClickListener(R.id.tv_number);
        TextInputLayout textInputLayout = helper.getView(R.id.til_number);
        if (type == 3){
            textInputEditText.setEnabled(false);
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }
        // The previous watcher is removed before the text is set, and the new one is kept in the
        // view tag so the next bind can remove it.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = 0;
                // Empty text counts as 0. Non-digit or overflowing text, such as "-" alone, is
                // ignored.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        number = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // The position is read when the edit happens, not when the row was bound.
                // setNumber must be set through setSetNumber before any user edit, or this call
                // throws.
                setNumber.setNumber(helper.getAdapterPosition(), number);
            }
        };
        textInputEditText.addTextChangedListener(watcher);
        textInputEditText.setTag(R.id.tv_number, watcher);
    }

    //记录数字更改的接口
    setNumber setNumber;

    public void setSetNumber(com.selretix.clothjxc.chooseproduct.SupplierChooseSizeAdapter.setNumber setNumber) {
        this.setNumber = setNumber;
    }

    /**
     * Implemented by the owning screen to store the new quantity for the given adapter position.
     */
    public interface setNumber {
        void setNumber(int position, int number);
    }
}
