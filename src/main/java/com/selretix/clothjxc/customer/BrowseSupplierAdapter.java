/*
 * Binds supplier rows in one of two modes. Mode 1 is a pick list with only the name, phone and
 * choose button. Any other mode hides the choose button and shows the purchase total, the last
 * purchase date, and the modify and browse-record buttons. Button taps and phone-number taps are
 * sent to the adapter's child-click listener.
 */
package com.selretix.clothjxc.customer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;

import java.util.List;

public class BrowseSupplierAdapter extends BaseQuickAdapter<SupplierEntity, BaseViewHolder> {
    List<SupplierEntity> suppliers;
    int type;

    public BrowseSupplierAdapter(List<SupplierEntity> suppliers , int type){
        super(R.layout.item_browse_supplier, suppliers);
        this.suppliers = suppliers;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SupplierEntity supplierEntity) {
        // Each mode hides only its own views. Showing them again relies on the fixed mode of this
        // adapter instance.
        if(type == 1) {
            baseViewHolder.setGone(R.id.tv_purchase_money, false);
            baseViewHolder.setGone(R.id.tv_last_purchase_date, false);
            baseViewHolder.setGone(R.id.btn_modify, false);
            baseViewHolder.setGone(R.id.btn_browse_record, false);
        }else {
            baseViewHolder.setGone(R.id.btn_choose, false);
        }

        baseViewHolder.addOnClickListener(R.id.btn_choose);
        baseViewHolder.addOnClickListener(R.id.btn_modify);
        baseViewHolder.addOnClickListener(R.id.btn_browse_record);
        baseViewHolder.addOnClickListener(R.id.tv_supplier_phone_number);

        baseViewHolder.setText(R.id.tv_supplier_name,"供应商名称："+supplierEntity.getName());
        // The label and the number are separate views, so only the number takes taps.
        baseViewHolder.setText(R.id.tv_supplier_phone,"手机号码：");
        baseViewHolder.setText(R.id.tv_supplier_phone_number,supplierEntity.getPhone());
        // The purchase total is formatted by TypeChange.DecimalToString and followed by the yuan
        // unit.
        baseViewHolder.setText(R.id.tv_purchase_money,"购买总金额："+ TypeChange.DecimalToString(supplierEntity.getTotalPurchaseMoney())+"元");
        // A null last purchase time shows "never bought" instead of a date.
        baseViewHolder.setText(R.id.tv_last_purchase_date,(supplierEntity.getLastPurchaseTime()==null ? "最近购买日期：没买过" :"最近购买日期："+DateTimeUtil.getStrTimeStamp(supplierEntity.getLastPurchaseTime())));
    }
}
