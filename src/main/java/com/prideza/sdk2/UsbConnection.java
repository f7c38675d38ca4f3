/*
 * Drives a printer attached as a USB device in host mode and moves bytes over bulk endpoints.
 * connect() registers usbReceiver and, if the app lacks permission, asks for it and returns. When
 * the grant broadcast arrives, usbReceiver calls connect() again; this time it picks the
 * endpoints, opens the device and claims the interface. writeRange and readRange work only while
 * deviceConnection is set, and release() undoes both the receiver registration and the claim.
 * Every failure path releases first and then reports through notifyConnectFail.
 */
package com.prideza.sdk2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.IOException;

/**
 * USB 主机模式连接：没有权限时先申请，有权限后打开设备，用批量端点收发数据
 */
public class UsbConnection extends PrinterConnection {
    private static final String TAG = "UsbConnection";
    /**
     * The PendingIntent in connect() and the filter of usbReceiver both use this action, which is
     * how the permission result finds its way back.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Milliseconds allowed for each bulk OUT transfer in writeRange.
     */
    private static final int TRANSFER_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 200;

    private final UsbDevice usbDevice;
    private UsbDeviceConnection deviceConnection;
    /**
     * The interface that holds the chosen endpoints; connect claims it and release gives it back.
     */
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    /**
     * Stays null when the chosen interface has no bulk IN endpoint, and readRange then only waits.
     */
    private UsbEndpoint inEndpoint;
    /**
     * Keeps usbReceiver from being registered twice, because connect() runs again after a
     * permission grant, and keeps release from unregistering a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    public UsbConnection(Context context, UsbDevice usbDevice, ConnectionListenerInternal listener) {
        super(context, listener);
        connectType = ConnectType.USB_DEVICE;
        this.usbDevice = usbDevice;
    }

    @Override
    public void connect() {
        if (usbDevice == null) {
            notifyConnectFail();
            return;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(usbReceiver, filter);
            receiverRegistered = true;
        }
        if (!usbManager.hasPermission(usbDevice)) {
            // From Android 12 a PendingIntent must declare its mutability. It is mutable so the
            // system can add the device and grant extras to the broadcast, and setPackage keeps
            // the broadcast inside this app.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags));
            // Returning here leaves the connection pending; usbReceiver completes it or reports
            // failure once the user answers.
            return;
        }
        // The first interface that has a bulk OUT endpoint wins, and the outer loop stops there.
        // Within that interface the last bulk OUT and the last bulk IN endpoint seen are kept, and
        // non-bulk endpoints are ignored.
        for (int i = 0; i < usbDevice.getInterfaceCount() && outEndpoint == null; i++) {
            UsbInterface item = usbDevice.getInterface(i);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int j = 0; j < item.getEndpointCount(); j++) {
                UsbEndpoint endpoint = item.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) out = endpoint;
                else in = endpoint;
            }
            if (out != null) {
                usbInterface = item;
                outEndpoint = out;
                inEndpoint = in;
            }
        }
        // With no bulk OUT endpoint anywhere, openDevice is never tried and the null connection
        // takes the failure branch. claimInterface is forced, which takes the interface away from
        // any kernel driver holding it.
        deviceConnection = outEndpoint == null ? null : usbManager.openDevice(usbDevice);
        if (deviceConnection == null || !deviceConnection.claimInterface(usbInterface, true)) {
            Logger.error(TAG, "cannot open usb device " + usbDevice.getDeviceName());
            // Releasing first means the receiver and any opened connection are already gone when
            // the listener hears of the failure.
            release();
            notifyConnectFail();
            return;
        }
        onConnected();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        writeRange(bytes, 0, bytes.length);
    }

    @Override
    public void writeRange(byte[] buffer, int start, int count) throws IOException {
        // The field is copied once, so if release() clears it from another thread the connection
        // cannot turn null partway through this call.
        UsbDeviceConnection conn = deviceConnection;
        if (conn == null) throw new IOException("usb device is not open");
        // Each bulk transfer carries up to 64 packets. A max packet size of 512 gives 32768 bytes;
        // anything below 64 is raised to 64, which gives 4096.
        int packet = Math.max(64, outEndpoint.getMaxPacketSize()) * 64;
        // With count 10000 and 4096-byte chunks, the transfers are 4096, 4096 and 1808 bytes when
        // each one is sent in full.
        for (int offset = start; offset < start + count; ) {
            int length = Math.min(packet, start + count - offset);
            int sent = conn.bulkTransfer(outEndpoint, buffer, offset, length, TRANSFER_TIMEOUT);
            // A negative result, including a timeout, aborts the whole write; bytes already sent
            // stay sent.
            if (sent < 0) throw new IOException("usb write failed");
            // Advancing by the count actually sent means a short transfer carries on from where it
            // stopped instead of resending.
            offset += sent;
        }
    }

    /**
     * 没有数据时等待最多 READ_TIMEOUT 毫秒后返回 0
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return readRange(buffer, 0, buffer.length);
    }

    @Override
    public int readRange(byte[] buffer, int start, int count) throws IOException {
        UsbDeviceConnection conn = deviceConnection;
        if (conn == null) throw new IOException("usb device is not open");
        // Without a bulk IN endpoint the call behaves like a read that timed out: it waits
        // READ_TIMEOUT and reports no data. An interrupt is turned into an IOException.
        if (inEndpoint == null) {
            try {
                Thread.sleep(READ_TIMEOUT);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return 0;
        }
        int read = conn.bulkTransfer(inEndpoint, buffer, start, count, READ_TIMEOUT);
        // bulkTransfer returns a negative value on a timeout or an error, and both are reported as
        // 0, so callers cannot tell them apart from an empty read.
        return Math.max(read, 0);
    }

    @Override
    public void disconnect() {
        // The parent's disconnect runs first, and the USB resources are freed after it.
        super.disconnect();
        release();
    }

    private void release() {
        if (receiverRegistered) {
            try {
                // Unregistering a receiver the context no longer holds throws
                // IllegalArgumentException, which is only logged.
                context.unregisterReceiver(usbReceiver);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, e);
            }
            receiverRegistered = false;
        }
        UsbDeviceConnection conn = deviceConnection;
        // The field is cleared before the interface is released and the connection closed, so
        // reads and writes that start afterwards fail with "usb device is not open".
        deviceConnection = null;
        if (conn != null) {
            if (usbInterface != null) conn.releaseInterface(usbInterface);
            conn.close();
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // The detach action is sent for every USB device, so broadcasts about other devices
            // are ignored.
            if (device == null || !device.equals(usbDevice)) return;
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // A grant re-enters connect(), which now passes the hasPermission check and
                    // opens the device.
                    connect();
                } else {
                    Logger.info(TAG, "permission denied for device " + device.getDeviceName());
                    // A denial also unregisters the receiver, so a later connect() registers it
                    // again.
                    release();
                    notifyConnectFail();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction()) && connected) {
                // Detach disconnects only when the inherited connected flag is set; a detach
                // before the connection finishes is ignored here.
                disconnect();
            }
        }
    };
}
