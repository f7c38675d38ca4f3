/*
 * Holds a static list of BlueDevice entries shared across the whole process.
 */
package com.selretix.clothjxc.print;

import java.util.ArrayList;

public class BluetoothPrint {

    public static ArrayList<BlueDevice> mDeviceList = new ArrayList<BlueDevice>();

}
