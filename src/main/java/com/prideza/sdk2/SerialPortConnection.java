/*
 * Connects to a serial printer by opening its device file on a background pool thread. The
 * resulting streams are stored in PrinterConnection's inputStream and outputStream fields. Success
 * is reported through onConnected and failure through notifyConnectFail. baudRate is only stored
 * and written to the failure log.
 */
package com.prideza.sdk2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 串口连接：直接读写串口设备文件。波特率要由系统预先设好（设置它需要原生代码），这里只记录。
 */
public class SerialPortConnection extends PrinterConnection {
    private static final String TAG = "SerialPortConnection";

    private final String path;
    private final int baudRate;

    public SerialPortConnection(Context context, String path, int baudRate, ConnectionListenerInternal listener) {
        super(context, listener);
        connectType = ConnectType.SERIAL_PORT;
        this.path = path;
        this.baudRate = baudRate;
    }

    @Override
    public void connect() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                File device = new File(path);
                // File permissions are checked first, so a device the app can't access fails with
                // a logged path instead of an exception.
                if (!device.canRead() || !device.canWrite()) {
                    Logger.error(TAG, "cannot open " + path + " at " + baudRate);
                    notifyConnectFail();
                    return;
                }
                try {
                    // The input stream is opened first, so if opening the output throws, the input
                    // is the stream already open, and it is closed below.
                    inputStream = new FileInputStream(device);
                    outputStream = new FileOutputStream(device);
                } catch (IOException e) {
                    Logger.error(TAG, e);
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException ignore) {
                    }
                    // Cleared so a failed attempt leaves no input stream set.
                    inputStream = null;
                    notifyConnectFail();
                    return;
                }
                onConnected();
            }
        });
    }
}
