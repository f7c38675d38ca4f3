/*
 * Renders PermissionItem rows, each a named permission with a checkbox showing whether it is
 * granted; taps on the label or the checkbox go to the adapter's child click listener.
 */
package com.selretix.clothjxc.shopmanage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.firstpage.PermissionItem;

import java.util.List;

public class PermissionAdapter extends BaseQuickAdapter<PermissionItem, BaseViewHolder> {

    List<PermissionItem> permissionItems;

    public PermissionAdapter(List<PermissionItem> permissionItems) {
        super(R.layout.item_permission, permissionItems);
        this.permissionItems = permissionItems;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PermissionItem permissionItem) {
        // The label is looked up in the PermissionName table by the item's id, so only ids 1 to 9
        // have text.
        baseViewHolder.setText(R.id.tv_permission_name, PermissionName.permission_name.get(Integer.valueOf(permissionItem.getPermission_item_id())));
        // The checkbox is set from the model on every bind, so a toggle must be written back to
        // the item to survive scrolling.
        baseViewHolder.setChecked(R.id.cb_permission,permissionItem.isHasPermission());
        baseViewHolder.addOnClickListener(R.id.tv_permission_name);
        baseViewHolder.addOnClickListener(R.id.cb_permission);
    }
}
