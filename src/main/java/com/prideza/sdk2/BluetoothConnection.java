package com.prideza.sdk2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * 蓝牙 SPP（RFCOMM）连接
 */
public class BluetoothConnection extends PrinterConnection {
    private static final String TAG = "BluetoothConnection";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothConnection(Context context, String macAddress, ConnectionListenerInternal listener) {
        super(context, listener);
        connectType = ConnectType.BLUETOOTH;
        this.macAddress = macAddress;
    }

    /**
     * 在后台线程连接，成功后 onConnected()，失败 notifyConnectFail()
     */
    @Override
    public void connect() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    Logger.error(TAG, "This device does not support bluetooth");
                    notifyConnectFail();
                    return;
                }
                try {
                    try {
                        // 搜索中连接会很慢
                        adapter.cancelDiscovery();
                    } catch (SecurityException e) {
                        Logger.warn("cancelDiscovery: " + e.getMessage());
                    }
                    BluetoothDevice device = adapter.getRemoteDevice(macAddress);
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                } catch (IOException | RuntimeException e) {
                    Logger.error(TAG, e);
                    closeSocket();
                    notifyConnectFail();
                    return;
                }
                onConnected();
            }
        });
    }

    @Override
    public void disconnect() {
        super.disconnect();
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
        socket = null;
    }
}
