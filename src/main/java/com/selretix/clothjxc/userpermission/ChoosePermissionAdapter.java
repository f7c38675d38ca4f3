/*
 * Binds a two-level permission list in a BaseMultiItemQuickAdapter, where first-level rows can
 * expand to show second-level rows that each carry a checkbox. The item type numbers registered in
 * the constructor must match getItemType in FirstLevelPermission (0) and SecondLevelPermission
 * (1), because convert casts each item by that number.
 */
package com.selretix.clothjxc.userpermission;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selretix.clothjxc.R;

import java.util.List;

public class ChoosePermissionAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public ChoosePermissionAdapter(List<MultiItemEntity> data) {
        super(data);
        // Type 0 rows use the first-level layout and type 1 rows use the second-level layout; an
        // item returning any other type has no layout here.
        addItemType(0, R.layout.item_firstlevel_permission);
        addItemType(1, R.layout.item_secondlevel_permission);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()){
            case 0:
                FirstLevelPermission firstLevelPermission = (FirstLevelPermission)item;
                helper.setText(R.id.tv_name,firstLevelPermission.getUserPermissionItemToShow().getUserPermissionItem().getName());
                ImageView imageView = helper.getView(R.id.iv_arrow);
                // The arrow points down while the group is expanded and forward while collapsed,
                // so it follows the item's expand state each time the row is bound.
                if(firstLevelPermission.isExpanded()){
                    imageView.setImageResource(R.drawable.ic_baseline_arrow_downward_24);
                }else{
                    imageView.setImageResource(R.drawable.ic_baseline_arrow_forward_24);
                }
                break;
            case 1:
                SecondLevelPermission secondLevelPermission = (SecondLevelPermission)item;
                helper.setText(R.id.tv_name,secondLevelPermission.getSecondLevelPermission().getUserPermissionItem().getName());
                // The checkbox shows the stored has_permission flag; clicking it does not change
                // that flag here.
                helper.setChecked(R.id.cb_permission,secondLevelPermission.getSecondLevelPermission().isHas_permission());
                // Registering both views makes their clicks go to the adapter's child-click
                // listener, which is where a click on the name or the checkbox can be handled.
                helper.addOnClickListener(R.id.tv_name);
                helper.addOnClickListener(R.id.cb_permission);
                break;
            default:
                break;
        }
    }
}
