/*
 * Hands print data to connected printers by slot number. getDeviceConnFactoryManagers keeps one
 * static array of slots that only grows. Each slot looks up the printer at its index when it
 * sends, so the printer a slot reaches follows the current order of the connected list.
 */
package com.selretix.clothjxc.print;

import android.content.Context;
import android.util.Log;

import com.prideza.sdk2.Printer;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * 打印机连接槽：第 i 个管理器把数据发给第 i 台已连接的打印机（com.prideza.sdk2.Printer）
 */
public class DeviceConnFactoryManager {
    private static final String TAG = "DeviceConnFactoryManager";
    private static DeviceConnFactoryManager[] managers = new DeviceConnFactoryManager[0];

    private final int index;

    private DeviceConnFactoryManager(int index) {
        this.index = index;
    }

    /**
     * 至少有 count 个连接槽
     */
    public static synchronized DeviceConnFactoryManager[] getDeviceConnFactoryManagers(Context context, int count) {
        // Existing slots are carried over, so references callers already hold stay in the array. A
        // count no greater than the current length returns the same shared array unchanged.
        if (managers.length < count) {
            DeviceConnFactoryManager[] more = new DeviceConnFactoryManager[count];
            for (int i = 0; i < count; i++) {
                more[i] = i < managers.length ? managers[i] : new DeviceConnFactoryManager(i);
            }
            managers = more;
        }
        return managers;
    }

    /**
     * 立即发送数据；这个槽没有连接的打印机时只记日志
     */
    public void sendDataImmediately2(Vector<Byte> data) {
        List<Printer> printers = Printer.getConnectedPrinters();
        if (data == null || index >= printers.size()) {
            Log.d(TAG, "sendDataImmediately2: no printer at " + index);
            return;
        }
        // The boxed bytes are copied into a primitive array because print takes byte[].
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        try {
            printers.get(index).print(bytes);
        } catch (IOException e) {
            Log.e(TAG, "sendDataImmediately2", e);
        }
    }
}
