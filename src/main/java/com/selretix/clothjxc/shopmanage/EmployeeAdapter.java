/*
 * Binds each UserEntity to an item_employee row that shows name, role and phone, and registers the
 * edit, delete and choose buttons as child clicks. The choose_user flag is fixed at construction
 * and applies to every row, switching the whole list between a picking mode and an editing mode.
 */
package com.selretix.clothjxc.shopmanage;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.UserEntity;

import java.util.List;

public class EmployeeAdapter extends BaseQuickAdapter<UserEntity, BaseViewHolder> {

    List<UserEntity> userEntities;
    boolean choose_user;

    public EmployeeAdapter(List<UserEntity> userEntities, boolean choose_user) {
        super(R.layout.item_employee, userEntities);
        this.userEntities = userEntities;
        this.choose_user = choose_user;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserEntity user) {
        baseViewHolder.setText(R.id.tv_employee_name, "姓名：" + user.getUserName());
        // An empty or null role still renders the brackets, giving "[]".
        baseViewHolder.setText(R.id.tv_employee_role, "[" + (TextUtils.isEmpty(user.getRole()) ? "" : user.getRole()) + "]");
        baseViewHolder.setText(R.id.tv_user_phone,"电话："+user.getPhone());
        // Users whose type is 1 get no edit or delete button in either mode.
        baseViewHolder.setVisible(R.id.ib_edit, user.getUserType() != 1);
        baseViewHolder.setVisible(R.id.ib_delete, user.getUserType() != 1);
        baseViewHolder.addOnClickListener(R.id.ib_edit);
        baseViewHolder.addOnClickListener(R.id.ib_delete);
        baseViewHolder.addOnClickListener(R.id.ib_choose);
        // This runs after the type check, so in choose mode edit and delete are hidden for every
        // user, and outside it only the choose button is hidden.
        if (choose_user) {
            baseViewHolder.setVisible(R.id.ib_delete, false);
            baseViewHolder.setVisible(R.id.ib_edit, false);
        } else {
            baseViewHolder.setVisible(R.id.ib_choose, false);
        }
    }
}
