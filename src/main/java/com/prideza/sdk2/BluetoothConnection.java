/*
 * Provides the open step that SocketConnection runs on a background thread, creating a Bluetooth
 * RFCOMM link to the printer at the given MAC address. socket is assigned before connecting so
 * that the base class can close it if connect fails. The streams are taken only after the connect
 * call returns.
 */
package com.prideza.sdk2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * 蓝牙 SPP（RFCOMM）连接
 */
public class BluetoothConnection extends SocketConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;

    public BluetoothConnection(Context context, String macAddress, ConnectionListenerInternal listener) {
        super(context, ConnectType.BLUETOOTH, "BluetoothConnection", listener);
        this.macAddress = macAddress;
    }

    @Override
    protected void open() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Thrown as an IOException so that the base class reports it as a connect failure.
        if (adapter == null) throw new IOException("This device does not support bluetooth");
        try {
            // 搜索中连接会很慢
            adapter.cancelDiscovery();
        } catch (SecurityException e) {
            // A refusal to cancel discovery is only logged, and the connection attempt goes on.
            Logger.warn("cancelDiscovery: " + e.getMessage());
        }
        BluetoothSocket bluetoothSocket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
        socket = bluetoothSocket;
        bluetoothSocket.connect();
        inputStream = bluetoothSocket.getInputStream();
        outputStream = bluetoothSocket.getOutputStream();
    }
}
