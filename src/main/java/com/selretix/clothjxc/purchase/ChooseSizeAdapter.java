/*
 * Binds the size rows for one color on the purchase screen, each with size, quantity and bar code,
 * and reports typed quantities to the host through the setNumber callback. Taps on add, subtract,
 * delete, print and modify bar code reach the host as child clicks keyed by view id. A type of 3
 * makes every row read-only by hiding the edit buttons and disabling the field.
 */
package com.selretix.clothjxc.purchase;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selretix.clothjxc.R;

import java.util.List;

public class ChooseSizeAdapter extends BaseQuickAdapter<SizeAndNumber, BaseViewHolder> {
    List<SizeAndNumber> sizeAndNumbers;

    public ChooseSizeAdapter(int layoutResId, List<SizeAndNumber> data, int type) {
        super(R.layout.item_size_number, data);
        sizeAndNumbers = data;
        this.type = type;
    }

    /**
     * Display mode shared by all rows; 3 means read-only.
     */
    int type;

    @Override
    protected void convert(final BaseViewHolder helper, final SizeAndNumber item) {

        helper.setText(R.id.tv_size, item.getSize());
        TextInputEditText textInputEditText = helper.getView(R.id.tv_number);
        // Without this step, the setText below would fire the old watcher and send the host a
        // setNumber call during binding, with no edit by the user.
        Object oldWatcher = textInputEditText.getTag(R.id.tv_number);
        if (oldWatcher instanceof TextWatcher) {
            textInputEditText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        helper.setText(R.id.tv_number, item.getNumber() + "");
        helper.setText(R.id.tv_barCode, "条码：" + item.getBarCode());

        helper.setVisible(R.id.btn_add, type != 3);
        helper.setVisible(R.id.btn_sub, type != 3);
        helper.setVisible(R.id.btn_delete, type != 3);
        helper.setVisible(R.id.btn_modify_barCode, type != 3);
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_sub);
        helper.addOnClickListener(R.id.tv_number);
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.btn_print);
        helper.addOnClickListener(R.id.btn_modify_barCode);

        TextInputLayout textInputLayout = helper.getView(R.id.til_number);
        if (type == 3) {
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

                int num;
                // Clearing the field reports 0, so the host sees an empty box as zero pieces.
                if (TextUtils.isEmpty(s.toString())) {
                    num = 0;
                } else {
                    // Non-numeric or out-of-range text, such as "-" alone, is ignored.
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // The position is taken when the text changes, so it follows the row after list
                // changes; it is -1 (RecyclerView.NO_POSITION) if the holder is detached. Calling
                // this before setSetNumber has run throws NullPointerException.
                setNumber.setNumber(helper.getAdapterPosition(), num);
            }
        };
        textInputEditText.addTextChangedListener(watcher);
        textInputEditText.setTag(R.id.tv_number, watcher);
    }

    setNumber setNumber;

    public void setSetNumber(setNumber number) {
        setNumber = number;
    }

    /**
     * Callback for typed quantities: position is the holder's adapter position, and num is the
     * parsed value, which may be negative because parseInt accepts a leading minus.
     */
    public interface setNumber {
        void setNumber(int position, int num);
    }
}
