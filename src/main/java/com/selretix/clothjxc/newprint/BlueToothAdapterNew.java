/*
 * Binds each BluetoothDevice in the list to a row showing its name and address. The choose button
 * is shown and labelled only for bonded devices, and taps on it reach the adapter's child-click
 * listener. The constructor keeps its own reference to the same list it passes to the base
 * adapter.
 */
package com.selretix.clothjxc.newprint;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class BlueToothAdapterNew extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {
    /**
     * This points to the list given to the constructor, which is also the list the base adapter
     * receives.
     */
    List<BluetoothDevice> bluetoothDevices;
    public BlueToothAdapterNew(int layoutResId, @Nullable List<BluetoothDevice> data) {
        super(layoutResId, data);
        bluetoothDevices = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        // BluetoothDevice.getName can return null when no name is known, and the row then shows
        // empty text.
        helper.setText(R.id.tv_bl_name,item.getName());
        helper.setText(R.id.bl_address,item.getAddress());
        helper.addOnClickListener(R.id.btn_choose);
        // The card view is fetched, but nothing below styles it.
        CardView view =helper.getView(R.id.cv_bluetooth);
        // Unbonded rows are reset, so a recycled row does not keep the paired label and
        // button from a bonded device.
        if (item.getBondState() == BluetoothDevice.BOND_BONDED) {
            helper.setText(R.id.tv_pair,"已配对");
            helper.setText(R.id.btn_choose,"选择");
            helper.setVisible(R.id.btn_choose,true);
        } else {
            helper.setText(R.id.tv_pair,"");
            helper.setVisible(R.id.btn_choose,false);
        }

    }

}
