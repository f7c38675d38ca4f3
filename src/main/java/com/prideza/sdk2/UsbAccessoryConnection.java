/*
 * Printer connection over an Android USB accessory. connect registers a receiver for permission
 * results and detach events, and asks for permission if it is needed. Once permission is granted,
 * it opens the accessory and wraps its file descriptor in input and output streams. It then calls
 * configure with 115200, 8, 1, 0 and 0 before onConnected starts the worker threads. The receiver
 * reruns connect when permission arrives and disconnects when the connected accessory is detached.
 */
package com.prideza.sdk2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbAccessoryConnection extends PrinterConnection {

    public static final String TAG = "com.prideza.sdk2.h0";
    
    public UsbAccessory accessory;
    public ParcelFileDescriptor parcelFileDescriptor;

    public UsbAccessoryConnection(Context context, UsbAccessory accessory, ConnectionListenerInternal listener) {
        super(context, listener);
        connectType = ConnectType.USB_ACCESSORY;
        this.accessory = accessory;
    }

    @Override
    public void connect() {
        if(accessory == null) {
            Logger.error(TAG, "usbAccessory is null");
            notifyConnectFail();
            return;
        }

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // Registered before permission is requested, so the broadcast that answers the request is
        // caught.
        context.registerReceiver(usbReceiver, filter);

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if(matchesAccessory(usbManager, accessory)) {
            boolean found = false;
            // Replaces the passed accessory with the equal instance from the manager's current
            // list; if none matches, the connection fails.
            for (UsbAccessory item : usbManager.getAccessoryList()) {
                if (item.equals(accessory)) {
                    accessory = item;
                    found = true;
                    break;
                }
            }

            if (found) {
                if (!usbManager.hasPermission(accessory)) {
                    // From Android 12, a PendingIntent needs an explicit mutability flag, and a
                    // mutable one lets the system add the grant result extras.
                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                    // The connection attempt stops here; usbReceiver continues it when the
                    // permission result arrives.
                    usbManager.requestPermission(accessory, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags));
                } else {
                    try {
                        // On failure the descriptor stays null, and the branch below reports the
                        // connect failure.
                        parcelFileDescriptor = usbManager.openAccessory(accessory);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }

                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        // Both streams share one descriptor, which parcelFileDescriptor owns and
                        // closes in disconnect.
                        inputStream = new FileInputStream(fileDescriptor);
                        outputStream = new FileOutputStream(fileDescriptor);

                        if(inputStream != null) {

                            // Written before the worker threads exist, so these bytes go straight
                            // to the stream ahead of any queued command.
                            configure(115200, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
                            onConnected();
                        } else {
                            Logger.error(UsbAccessoryConnection.class.getName(), "inputstream or ouputstream is null");
                            disconnect();
                        }
                    } else {
                        Logger.error(UsbAccessoryConnection.class.getName(), "ParcelFileDescriptor is null");
                        notifyConnectFail();
                    }
                }
            } else {
                Logger.error(TAG, "usb accessory not found");
                notifyConnectFail();
            }
        } else {
            Logger.error(UsbAccessoryConnection.class.getName(), "Usb accessory not matches or not attach");
            notifyConnectFail();
        }
    }

    public final boolean matchesAccessory(UsbManager usbManager, UsbAccessory usbAccessory) {
        return true;
    }


    @Override
    public void disconnect() {

        try {
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            parcelFileDescriptor = null;
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException | IOException e) {
            Logger.error(TAG, e);
        }

        super.disconnect();
    }

    /**
     * Builds five bytes and writes them: a fixed first byte, a baud code, a packed line byte and
     * two zero bytes. A write failure is only logged.
     */
    public void configure(int baud, byte data, byte stop, byte parity, byte flowControl){
        byte configBuf[];
        configBuf = new byte[5];

        configBuf[0] = (byte) 0x30;
        // Baud rates map to codes 0 through 12 in ascending order, and any other rate gets 5, the
        // same code as 9600.
        switch (baud){
            case 300:
                configBuf[1] = 0;
                break;
            case 600:
                configBuf[1] = 1;
                break;
            case 1200:
                configBuf[1] = 2;
                break;
            case 2400:
                configBuf[1] = 3;
                break;
            case 4800:
                configBuf[1] = 4;
                break;
            case 9600:
                configBuf[1] = 5;
                break;
            case 19200:
                configBuf[1] = 6;
                break;
            case 38400:
                configBuf[1] = 7;
                break;
            case 57600:
                configBuf[1] = 8;
                break;
            case 115200:
                configBuf[1] = 9;
                break;
            case 230400:
                configBuf[1] = 10;
                break;
            case 460800:
                configBuf[1] = 11;
                break;
            case 921600:
                configBuf[1] = 12;
                break;
            default:
                configBuf[1] = 5;
                break;
        }
        // The data parameter is reused as the packed line byte. Its low two bits hold the data-bit
        // code: 5 to 8 bits give 0 to 3, and any other value gives 3.
        switch(data) {
            case 7:
                data = 2;
                break;
            case 6:
                data = 1;
                break;
            case 5:
                data = 0;
                break;
            case 8:
            default:
                data = 3;
                break;
        }
        // Bit 2 is set for two stop bits and cleared otherwise.
        switch(stop) {
            case 2:
                data = (byte) (data | 4);
                break;
            case 1:
            default:
                data = (byte) (data & 0xFB);
                break;
        }
        // Bits 3 to 5 take the parity code for values 1 to 4, and any other value clears them.
        switch(parity) {
            case 4:
                data = (byte) ((data | 0x38));
                break;
            case 3:
                data = (byte) ((data | 0x28));
                break;
            case 2:
                data = (byte) ((data | 0x18));
                break;
            case 1:
                data = (byte) ((data | 0x8));
                break;
            default:
                data = (byte) (data&0xC7);
                break;
        }
        // Bit 6 is set when flowControl is 1 and cleared otherwise. Example: configure(115200, 8,
        // 1, 0, 0) sends 0x30, 9, 3, 0, 0.
        switch(flowControl) {
            case 1:
                data = (byte) (data | 0x40);
                break;
            case 0:
            default:
                data = (byte) (data & 0xBF);
                break;
        }
        configBuf[2] = data;
        configBuf[3] = 0;
        configBuf[4] = 0;
        try {
            write(configBuf);
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Handles both the permission result for the request made in connect and the detach of the
     * accessory in use.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {

                    UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                        Logger.info(UsbAccessoryConnection.TAG, "Allow USB Permission" + usbAccessory);
                        // Takes the accessory from the broadcast and reruns connect, which now
                        // finds permission granted.
                        accessory = usbAccessory;

                        try {
                            connect();
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                            notifyConnectFail();
                        }
                    } else {
                        Logger.info(UsbAccessoryConnection.TAG, "permission denied for accessory " + usbAccessory);
                        notifyConnectFail();
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                // Only a detach of this connection's own accessory while connected triggers
                // disconnect.
                if (usbAccessory != null && (usbAccessory.equals(accessory)) && connected) {
                    Logger.info(getClass().getName(), "USB Device Detached");
                    disconnect();
                }
            }
        }

    };

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
}
