/*
 * Binds the size rows for a single color, showing size, quantity and stock, and lets the user
 * change the quantity with buttons or by typing. Typed values go back to the host through the
 * setNumber callback together with the row's adapter position, while the add, subtract, number and
 * print taps reach the host as child clicks. When type is 3 the row is read-only: the buttons are
 * hidden and the field is disabled.
 */
package com.selretix.clothjxc.purchase;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.util.List;

public class BuhuoAdapter extends BaseQuickAdapter<SizeAndNumberWholesale, BaseViewHolder> {
    List<SizeAndNumberWholesale> sizeAndNumbers;

    public BuhuoAdapter(int layoutResId, List<SizeAndNumberWholesale> data, int type) {
        super(layoutResId, data);
        sizeAndNumbers = data;
        this.type = type;
    }

    /**
     * Display mode for every row of this adapter; 3 makes rows read-only, and any other value
     * allows editing.
     */
    int type;

    @Override
    protected void convert(final BaseViewHolder helper, final SizeAndNumberWholesale item) {

        helper.setText(R.id.tv_size, item.getSize());
        helper.setText(R.id.tv_number, item.getNumber() + "");
        helper.setText(R.id.tv_stock_amount, "库存：" + item.getStock_amount());

        helper.setVisible(R.id.btn_add, type != 3);
        helper.setVisible(R.id.btn_sub, type != 3);

        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_sub);
        helper.addOnClickListener(R.id.tv_number);
        helper.addOnClickListener(R.id.btn_print);

        TextInputEditText textInputEditText = helper.getView(R.id.tv_number);
        TextInputLayout textInputLayout = helper.getView(R.id.til_number);
        // There is no matching enable branch; because type is fixed per adapter, every recycled
        // row takes the same path.
        if (type == 3) {
            textInputEditText.setEnabled(false);
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // Negative quantities are drawn red and others black; both branches set alpha 0.54, so
        // only the color tells them apart.
        if (item.getNumber() < 0) {
            helper.setTextColor(R.id.tv_size, Color.RED);
            helper.setAlpha(R.id.tv_size, 0.54f);

            helper.setTextColor(R.id.tv_number, Color.RED);
            helper.setAlpha(R.id.tv_number, 0.54f);
        } else {

            helper.setTextColor(R.id.tv_size, Color.parseColor("#000000"));
            helper.setAlpha(R.id.tv_size, 0.54f);

            helper.setTextColor(R.id.tv_number, Color.parseColor("#000000"));
            helper.setAlpha(R.id.tv_number, 0.54f);
        }
        // The watcher from the previous bind is removed before a new one is added, so a recycled
        // row fires one watcher per edit. setText above also fires the old one during binding.
        Object oldWatcher = textInputEditText.getTag(R.id.tv_number);
        if (oldWatcher instanceof TextWatcher) {
            textInputEditText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num;
                // An emptied field reports 0 rather than being skipped, so clearing the text
                // resets the quantity.
                if (TextUtils.isEmpty(s.toString())) {
                    num = 0;
                } else {
                    // Input that is not a whole int, such as a sign alone or a value past
                    // Integer.MAX_VALUE, is ignored.
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // getAdapterPosition() is read at edit time, not bind time, so the index still
                // follows the row after inserts or removals; it is RecyclerView.NO_POSITION (-1)
                // while the holder is not laid out. setNumber must be supplied through
                // setSetNumber before the user types, or this call throws NullPointerException.
                setNumber.setNumber(helper.getAdapterPosition(), num);
            }
        };
        textInputEditText.addTextChangedListener(watcher);
        textInputEditText.setTag(R.id.tv_number, watcher);
    }

    /**
     * Typed as ChooseSizeAdapter.setNumber, so setSetNumber takes that interface and one handler
     * can serve both adapters.
     */
    ChooseSizeAdapter.setNumber setNumber;

    public void setSetNumber(ChooseSizeAdapter.setNumber number) {
        setNumber = number;
    }

    public interface setNumber {
        void setNumber(int position, int num);
    }
}
