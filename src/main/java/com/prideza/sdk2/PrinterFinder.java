/*
 * Finds printers over USB accessory, USB device, serial port, Bluetooth discovery and a UDP
 * broadcast, and reports each one to a SearchPrinterResultListener. The single-type search reports
 * USB and serial results synchronously and then completes. For Bluetooth it only starts discovery,
 * and completion comes later from the broadcast receiver. Wi-Fi runs on a background thread. The
 * all-types search runs on a background thread and posts a 30-second timeout that ends the
 * Bluetooth part. isSearchingBluetooth, bluetoothListener and the receiver registration are shared
 * by the receiver, the timeout handler and stopSearchDevice, which resets them. Every search needs
 * PrinterContentProvider.context to be set first.
 */
package com.prideza.sdk2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.serialport.SerialPortFinder;

import com.prideza.sdk2.model.BluetoothPrinterDevice;
import com.prideza.sdk2.model.SerialPortPrinterDevice;
import com.prideza.sdk2.model.UsbAccessoryPrinterDevice;
import com.prideza.sdk2.model.UsbPrinterDevice;
import com.prideza.sdk2.model.WifiPrinterDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 打印机搜索器。可搜索串口、usb accessory, usb device, wifi,
 * bluetooth,
 * serial port
 * 打印机。
 */
public class PrinterFinder {
    private static final String TAG = "PrinterFinder";

    /**
     * True only between starting discovery and the next stopSearchDevice or timeout. ACTION_FOUND
     * broadcasts are dropped while it is false.
     */
    private boolean isSearchingBluetooth=false;
    /**
     * Listener for the current Bluetooth search, read by the receiver, the scan callback and the
     * timeout handler, and set to null by stopSearchDevice.
     */
    private SearchPrinterResultListener bluetoothListener;

    /**
     * 判断给定的usb device是否是打印机。
     */
    public static boolean checkUsbDevicePidVid(UsbDevice usbDevice) {
        // A device counts as a printer only if its vendor/product pair equals one of the fixed
        // pairs below. Any other device returns false.
        int pid = usbDevice.getProductId();
        int vid = usbDevice.getVendorId();
        return (vid == 0x8866 && pid == 0x100)
                || (vid == 0x471 && pid == 0x55)
                || (vid == 0x1A86 && pid == 0x7584)
                || (vid == 0x6868 && pid == 0x100)
                || (vid == 0x6868 && pid == 0x200)
                || (vid == 0x6868 && pid == 0x300)
                || (vid == 0x6868 && pid == 0x400)
                || (vid == 0x6868 && pid == 0x500)
                || (vid == 0x6868 && pid == 0x600)
                || (vid == 0x1cbe && pid == 0x0002);
    }

    /**
     * Created lazily. stopSearchDevice passes it to stopScan and then nulls it, so the next call
     * builds a new instance.
     */
    private ScanCallback scanCallback;
    private ScanCallback getScanCallback(){
        if (scanCallback == null){
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    // nop
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // nop
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Each scan result is wrapped with its signal strength and reported. Batch
                    // results and scan failures are ignored.
                    super.onScanResult(callbackType, result);
                    if (bluetoothListener != null){
                        bluetoothListener.onSearchBluetoothPrinter(new BluetoothPrinterDevice(result.getDevice(), result.getRssi()));
                    }
                }
            };
        }
        return scanCallback;
    }
    /**
     * Returns an empty list when the serial port lookup throws or yields null.
     */
    private List<String> getSerialPathList() {
        List<String> pathList = new ArrayList<>();
        try {
            String[] paths = new SerialPortFinder().getAllDevicesPath();
            if (paths != null) {
                Collections.addAll(pathList, paths);
            }
        } catch (Exception ignore) {
        }
        return pathList;
    }

    private List<UsbAccessory> getUsbAccessoryList() {
        List<UsbAccessory> accessoryList = new ArrayList<>();
        UsbManager usbManager = (UsbManager) PrinterContentProvider.context.getSystemService(Context.USB_SERVICE);
        // getAccessoryList may return null; that case, like an empty array, gives an empty list.
        UsbAccessory[] accessories = usbManager.getAccessoryList();

        if (accessories != null && accessories.length > 0) {
            for (UsbAccessory item:accessories) {
                accessoryList.add(item);
            }
        }

        return accessoryList;
    }

    private List<UsbDevice> getUsbDeviceList() {
        List<UsbDevice> deviceList = new ArrayList<>();
        UsbManager usbManager = (UsbManager) PrinterContentProvider.context.getSystemService(Context.USB_SERVICE);
        final HashMap<String, UsbDevice> map = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = map.values().iterator();

        // Only devices that pass the vendor/product check are returned, so an empty map or no
        // matches gives an empty list.
        if (map.size() > 0) {
            while (iterator.hasNext()) {
                UsbDevice device = iterator.next();
                if (checkUsbDevicePidVid(device)) {
                    deviceList.add(device);
                }
            }
        }

        return deviceList;
    }

    /**
     * Bound to the looper of the thread that constructs the finder, and handles only the timeout
     * posted by the all-types search. The timeout acts only while a Bluetooth search is still
     * marked running, so a search that already ended does not report completion a second time.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH_COMPLETE){
                if (isSearchingBluetooth){
                    isSearchingBluetooth = false;
                    stopSearchDevice();
                    if (bluetoothListener != null){
                        bluetoothListener.onSearchCompleted();
                    }
                }
            }
            return true;
        }
    });

    private final int MSG_SEARCH_COMPLETE = 1020;

    /**
     * 开始搜索蓝牙设备
     */
    private void startScanBluetooth(SearchPrinterResultListener listener) {
        Context context = PrinterContentProvider.context;

        // A null listener returns before any Bluetooth work, and no completion is reported.
        if (listener == null)return;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logger.i("PrinterFinder","This device does not support bluetooth");
            // Without an adapter the search completes at once with no Bluetooth results.
            listener.onSearchCompleted();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Bluetooth is off, so this only asks the user to turn it on and returns; the search
            // resumes from the ACTION_STATE_CHANGED receiver when STATE_ON arrives. The listener
            // is stored here so that the resumed search can report to it.
            bluetoothListener = listener;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enableBtIntent);
            // This registration listens only for state changes. The discovery actions are
            // registered when the search resumes with Bluetooth on.
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            return;
        }

        Logger.i("PrinterFinder","start scan bluetooth.");

        if (Build.VERSION.SDK_INT >= 21){
            // Any running discovery is cancelled before a new one is started.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();

        } else {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        }
        // Set before the receiver is registered, so ACTION_FOUND broadcasts are accepted from the
        // first one onward.
        isSearchingBluetooth = true;

        bluetoothListener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);

    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
            // Set by DISCOVERY_STARTED. A FINISHED broadcast that arrives without a preceding
            // start is ignored instead of ending the search.
            private boolean discoveryStarted = false;
            @Override
            public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("bluetooth receiver " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Devices found while no search is marked running, or with no listener, are not
                // reported.
                if (bluetoothListener != null && isSearchingBluetooth) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Signal strength falls back to 0 when the broadcast carries none.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                    bluetoothListener.onSearchBluetoothPrinter(new BluetoothPrinterDevice(device, rssi));
                }
                return;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (!discoveryStarted) {
                    return;
                }
                // After completion is reported, control falls through to stopSearchDevice, which
                // unregisters this receiver and clears the listener.
                discoveryStarted = false;
                if (bluetoothListener != null) {
                    bluetoothListener.onSearchCompleted();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoveryStarted = true;
                return;
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state reads as Integer.MIN_VALUE and lands in the default branch,
                // which ignores it.
                int value = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                Logger.d("bluetooth state " + value);
                switch (value) {
                    case BluetoothAdapter.STATE_ON:
                        if (BluetoothAdapter.getDefaultAdapter() != null) {
                            // Bluetooth has just come on, so the search restarts with the stored
                            // listener. This time the adapter is enabled and discovery starts. The
                            // return keeps the receiver registered for the discovery events.
                            startScanBluetooth(bluetoothListener);
                        }
                        return;
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth turning off ends the search: completion is reported here, then
                        // stopSearchDevice runs below.
                        if (bluetoothListener != null) {
                            bluetoothListener.onSearchCompleted();
                        }
                        break;
                    default:
                        return;
                }
            } else {
                return;
            }

            // Reached only after a FINISHED that followed a START, or after STATE_OFF. Every other
            // branch returns first.
            stopSearchDevice();

        }
    };

    /**
     * 停止一切搜索器。
     */
    public void stopSearchDevice() {
        Logger.i("PrinterFinder","stop scan bluetooth.");

        try {
            PrinterContentProvider.context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // 取消没有注册的receiver会抛异常
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= 21){
                BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bleScanner != null) {
                    bleScanner.stopScan(getScanCallback());
                }
            } else {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
            }
        }

        // Resets all shared search state and removes any pending timeout, so a stopped search
        // cannot report completion later.
        isSearchingBluetooth = false;
        bluetoothListener = null;
        scanCallback = null;
        mHandler.removeMessages(MSG_SEARCH_COMPLETE);
    }

    /**
     * 使用指定的connectType搜索打印机，并将结果回调给listener。
     */
    public void searchPrinters(ConnectType connectType, final SearchPrinterResultListener listener) {
        // A null listener makes the whole call do nothing.
        if (listener == null) {
            return;
        }

        // The USB and serial cases report on the calling thread and break to the final
        // onSearchCompleted. Bluetooth and Wi-Fi return early and report completion
        // asynchronously.
        switch (connectType) {
            case USB_ACCESSORY:
                List<UsbAccessory> usbAccessoryList = getUsbAccessoryList();
                for (UsbAccessory usbAccessory:usbAccessoryList) {
                    listener.onSearchUsbPrinter(new UsbAccessoryPrinterDevice(usbAccessory));
                }
                break;
            case USB_DEVICE:
                for (UsbDevice usbDevice:getUsbDeviceList()) {
                    if (checkUsbDevicePidVid(usbDevice)) {
                        listener.onSearchUsbPrinter(new UsbPrinterDevice(usbDevice));
                    }
                }

                break;
            case SERIAL_PORT:
                for (String item:getSerialPathList()) {
                    // Every serial path is reported with a baud rate of 9600.
                    listener.onSearchSerialPortPrinter(new SerialPortPrinterDevice(item, 9600));
                }

                break;
            case BLUETOOTH:
                startScanBluetooth(listener);
                // Completion for Bluetooth comes from the receiver, not from the end of this
                // method.
                return;
            case WIFI:
                AsyncRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Listens on port 3000, waits 100 ms, broadcasts the search command to
                        // port 3000, collects replies for one second and then closes.
                        UdpConnection udp = new UdpConnection();
                        final WifiPrinterDevice printer[] = {null};
                        try {
                            udp.open(3000, new PrinterResponse<byte[]>() {
                                @Override
                                public void onPrinterResponse(byte[] bytes) {
                                    // Replies that parse to null are dropped, and each parsed
                                    // printer is posted to the main thread. The one-element array
                                    // holds the result because the anonymous class can capture
                                    // only final locals.
                                    printer[0] = PrinterSearchCmd.parseResponse(bytes);
                                    if (printer[0] != null) {
                                        AsyncRunner.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onSearchNetworkPrinter(printer[0]);
                                            }
                                        });
                                    }
                                }
                            });
                            TimeUnit.MILLISECONDS.sleep(100);
                            udp.send(UdpConnection.broadcastAddress, 3000, new PrinterSearchCmd().getBytes());
                            TimeUnit.SECONDS.sleep(1);
                            udp.close2();
                        } catch (Exception e) {
                            Logger.d(TAG,e);
                            Logger.d(TAG,"Exception on search printer by udp.");
                        }

                        // Completion is reported even after an exception, and it runs on the
                        // background thread, while found printers arrive on the main thread.
                        listener.onSearchCompleted();
                    }
                });
                return;
            default:
                return;
        }

        // Reached only by the USB and serial cases.
        listener.onSearchCompleted();
    }

    /**
     * 搜索所有打印机，并将结果回调给listener。
     */
    public void searchPrinters(final SearchPrinterResultListener listener) {
        // USB and serial results and any immediate Bluetooth completion are delivered on this
        // background thread, while network printers are delivered on the main thread.
        AsyncRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                long time=500;
                List<UsbAccessory> usbAccessoryList = getUsbAccessoryList();
                for (UsbAccessory usbAccessory:usbAccessoryList) {
                    listener.onSearchUsbPrinter(new UsbAccessoryPrinterDevice(usbAccessory));
                }

                for (UsbDevice usbDevice:getUsbDeviceList()) {
                    if (checkUsbDevicePidVid(usbDevice)) {
                        listener.onSearchUsbPrinter(new UsbPrinterDevice(usbDevice));
                    }
                }

                // Serial ports are probed only on API levels below KITKAT.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    for (String item:getSerialPathList()) {
                        listener.onSearchSerialPortPrinter(new SerialPortPrinterDevice(item, 9600));
                    }
                }

                // Discovery is started and its receiver registered from here; Bluetooth results
                // then arrive through the receiver while the UDP search below runs.
                startScanBluetooth(listener);
                try{
                    // Pauses 500 ms before the UDP search; an interrupted sleep is ignored.
                    Thread.sleep(time);
                }catch (Exception e){}
                UdpConnection udp = new UdpConnection();
                final WifiPrinterDevice printer[] = {null};
                try {
                    udp.open(3000, new PrinterResponse<byte[]>() {
                        @Override
                        public void onPrinterResponse(byte[] bytes) {
                            printer[0] = PrinterSearchCmd.parseResponse(bytes);
                            if (printer[0] != null) {
                                AsyncRunner.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSearchNetworkPrinter(printer[0]);
                                    }
                                });

                            }
                        }
                    });
                    TimeUnit.MILLISECONDS.sleep(100);
                    // Same exchange as in the single-type Wi-Fi search: broadcast to port 3000,
                    // collect replies for one second, then close.
                    udp.send(UdpConnection.broadcastAddress, 3000, new PrinterSearchCmd().getBytes());
                    TimeUnit.SECONDS.sleep(1);
                    udp.close2();
                } catch (Exception e) {
                    Logger.d(TAG, e);
                    Logger.d(TAG,"Exception on search printer by udp.");
                }

                // The timeout fires 30 s after the UDP search ends. If Bluetooth is still marked
                // searching, the handler stops it and reports completion. Otherwise completion
                // already came from the receiver or from startScanBluetooth.
                mHandler.sendEmptyMessageDelayed(MSG_SEARCH_COMPLETE, 30000);
            }
        });
    }

    /**
     * 每当搜索到一个指定connectType的打印机后，该打印机就会回调到对应的onSearchXXXXPrinter方法里面
     * 所有需要搜索的该类型打印结束后，会通过onSearchCompleted方法统一回调。
     * 如果一个回调都没有收到，则表明没有搜索到任何指定connectType的打印机。
     */
    public interface SearchPrinterResultListener {
        void onSearchBluetoothPrinter(BluetoothPrinterDevice printerDevice);
        void onSearchNetworkPrinter(WifiPrinterDevice printerDevice);
        void onSearchUsbPrinter(UsbPrinterDevice printerDevice);
        void onSearchUsbPrinter(UsbAccessoryPrinterDevice printerDevice);
        void onSearchSerialPortPrinter(SerialPortPrinterDevice printerDevice);
        void onSearchCompleted();
    }

    /**
     * 用于简化SearchPrinterResultListener的实现，直接接收SimpleSearchPrinterResultListener的子类。
     */
    public static class SimpleSearchPrinterResultListener implements SearchPrinterResultListener {
        @Override
        public void onSearchBluetoothPrinter(BluetoothPrinterDevice printerDevice) {
        }

        @Override
        public void onSearchNetworkPrinter(WifiPrinterDevice printerDevice) {
        }

        @Override
        public void onSearchUsbPrinter(UsbPrinterDevice printerDevice) {
        }

        @Override
        public void onSearchUsbPrinter(UsbAccessoryPrinterDevice printerDevice) {
        }

        @Override
        public void onSearchSerialPortPrinter(SerialPortPrinterDevice printerDevice) {
        }

        /**
         * Does nothing, so completion is ignored unless a subclass overrides it.
         */
        @Override
        public void onSearchCompleted() {
        }
    }
}
