/*
 * Renders a two-level expandable list of attributes, with FirstLevel rows as type 0 and
 * SecondLevel rows as type 1, each drawn from its own layout. convert switches on the item's type,
 * casts it to the matching class, and then shows the name and an expand arrow. It shows or hides
 * the edit, delete and add icons depending on whether the attribute is a default. Icon taps are
 * registered as child clicks, for the hosting screen to handle.
 */
package com.selretix.clothjxc.productmanage;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selretix.clothjxc.R;

import java.util.List;

public class ManageAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public ManageAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type codes must match what FirstLevel and SecondLevel return from getItemType;
        // otherwise the cast in convert fails.
        addItemType(0, R.layout.item_first_level);
        addItemType(1, R.layout.item_second_level);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                FirstLevel colorItem = (FirstLevel) item;
                helper.setText(R.id.tv_name, colorItem.getFirst_level().getName());
                ImageView iv = helper.getView(R.id.iv_arrow);
                boolean isExpanded = ((FirstLevel) item).isExpanded();
                // The arrow points down while the row's children are expanded, and forward while
                // they are collapsed.
                if (isExpanded) {
                    iv.setImageResource(R.drawable.ic_baseline_arrow_downward_24);
                } else {
                    iv.setImageResource(R.drawable.ic_baseline_arrow_forward_24);
                }
                // Default entries hide their edit, delete and add icons; the others show them.
                helper.setGone(R.id.iv_delete,!colorItem.getFirst_level().isSet_default());
                helper.setGone(R.id.iv_edit,!colorItem.getFirst_level().isSet_default());
                helper.setGone(R.id.iv_add,!colorItem.getFirst_level().isSet_default());
                helper.addOnClickListener(R.id.iv_delete);
                helper.addOnClickListener(R.id.iv_edit);
                helper.addOnClickListener(R.id.iv_add);
                break;
            case 1:
                SecondLevel sizeItem = (SecondLevel) item;
                helper.setText(R.id.tv_name, sizeItem.getSecond_level().getName());
                // Edit and delete are shown only for a selected attribute. For a default
                // attribute, the else branch below hides them regardless of selection.
                helper.setVisible(R.id.iv_edit,sizeItem.getSecond_level().isSelected());
                helper.setVisible(R.id.iv_delete,sizeItem.getSecond_level().isSelected());
                CheckBox cb = helper.getView(R.id.cb_default);
                ImageView iv_delete = helper.getView(R.id.iv_delete);
                ImageView iv_edit = helper.getView(R.id.iv_edit);
                if (!sizeItem.getSecond_level().isSet_default()){
                    cb.setVisibility(View.GONE);
                }else {
                    cb.setVisibility(View.VISIBLE);
                    iv_delete.setVisibility(View.GONE);
                    iv_edit.setVisibility(View.GONE);
                }
                // The checkbox is display-only. It is disabled so the user cannot toggle it, and
                // since it is visible only for defaults, it always appears checked.
                cb.setEnabled(false);
                cb.setChecked(sizeItem.getSecond_level().isSet_default());
                // The listeners are registered even when the icons are hidden; gone views cannot
                // be tapped.
                helper.addOnClickListener(R.id.iv_delete);
                helper.addOnClickListener(R.id.iv_edit);
                break;
        }
    }
}
