package com.selretix.clothjxc.print;

/**
 * 搜索到的蓝牙打印机（BluetoothPrint.mDeviceList 的元素）
 */
public class BlueDevice {
}
