/*
 * Binds each size of a wholesale color to a row with an editable quantity, stock, and add,
 * subtract, print and delete buttons. Button taps go to the base adapter's child-click listener,
 * while typed quantities are parsed and passed to the setNumber callback with the row's adapter
 * position. Type 3 hides add, subtract and delete and disables the quantity field. Rows are
 * recycled, so each bind swaps the field's text watcher and an earlier item's watcher does not
 * fire for this one.
 */
package com.selretix.clothjxc.wholesale;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.purchase.ChooseSizeAdapter;

import java.util.List;

public class ChooseWholesaleSizeAdapter extends BaseQuickAdapter<SizeAndNumberWholesale, BaseViewHolder> {
    List<SizeAndNumberWholesale> sizeAndNumbers;
    int type;

    public ChooseWholesaleSizeAdapter(int layoutResId, List<SizeAndNumberWholesale> sizeAndNumbers, int type) {
        super(layoutResId, sizeAndNumbers);
        this.sizeAndNumbers = sizeAndNumbers;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, SizeAndNumberWholesale item) {
        helper.setText(R.id.tv_size, item.getSize());
        TextInputEditText numberEt = helper.getView(R.id.tv_number);
        // Because no watcher is attached while the text is set, binding itself never reports a
        // quantity change.
        Object oldWatcher = numberEt.getTag(R.id.tv_number);
        if (oldWatcher instanceof TextWatcher)
            numberEt.removeTextChangedListener((TextWatcher) oldWatcher);
        helper.setText(R.id.tv_number, item.getNumber() + "");
        helper.setText(R.id.tv_stock_amount, "库存：" + item.getStock_amount());
        helper.setVisible(R.id.btn_add, type != 3);
        helper.setVisible(R.id.btn_sub, type != 3);
        helper.setVisible(R.id.btn_delete, type != 3 && (type == 1 || type == 2));
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_sub);
        helper.addOnClickListener(R.id.tv_number);
        helper.addOnClickListener(R.id.btn_print);
        helper.addOnClickListener(R.id.btn_delete);
        TextInputEditText et = helper.getView(R.id.tv_number);
        TextInputLayout textInputLayout = helper.getView(R.id.til_number);
        // Type 3 makes the field display-only: editing is off and there is no end icon.
        if (type == 3) {
            et.setEnabled(false);
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }
        //数量为负时，尺码和数量显示成红色
        if (item.getNumber() < 0) {
            helper.setTextColor(R.id.tv_size, Color.RED);
            // Alpha 0.54 is applied in both branches, so only the text color depends on the sign.
            helper.setAlpha(R.id.tv_size, 0.54f);
            helper.setTextColor(R.id.tv_number, Color.RED);
            helper.setAlpha(R.id.tv_number, 0.54f);
        } else {
            helper.setTextColor(R.id.tv_size, Color.parseColor("#000000"));
            helper.setAlpha(R.id.tv_size, 0.54f);
            helper.setTextColor(R.id.tv_number, Color.parseColor("#000000"));
            helper.setAlpha(R.id.tv_number, 0.54f);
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
                int number;
                // Empty input counts as 0; non-numeric or too large text, such as "-" alone,
                // is ignored.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        number = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                } else
                    number = 0;
                // The position is read when the text changes, not at bind time, so it reflects any
                // moves since. For example, "12" sends 12 and "" sends 0. The callback must be set
                // before the user types.
                setNumber.setNumber(helper.getAdapterPosition(), number);
            }
        };
        et.addTextChangedListener(watcher);
        et.setTag(R.id.tv_number, watcher);
    }

    /**
     * Receives quantity edits. Its type is the setNumber interface declared in ChooseSizeAdapter.
     */
    ChooseSizeAdapter.setNumber setNumber;

    public void setSetNumber(ChooseSizeAdapter.setNumber setNumber) {
        this.setNumber = setNumber;
    }

    public interface setNumber {
        void setNumber(int position, int number);
    }
}
