/*
 * Manages connections to printers over Bluetooth, USB device, USB accessory, Wi‑Fi and serial
 * links, and sends raw bytes, commands and bitmaps to a connected printer. The static
 * connect(PrinterDevice) builds a new Printer, picks a connection class from the device's concrete
 * type and hands it the instance's internal listener. That listener drives the connection state,
 * keeps the shared static connectedPrinters list, retries lost links when auto-reconnect is on,
 * and posts connect, fail and disconnect events to every registered ConnectionListener. Query
 * methods send commands and collect replies through PrinterResponse callbacks, often on
 * AsyncRunner threads with fixed waits. Static helpers reconfigure network printers over TCP port
 * 9100 or UDP broadcast to port 3000.
 */
package com.prideza.sdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.prideza.sdk2.command.Cmd;
import com.prideza.sdk2.model.BluetoothPrinterDevice;
import com.prideza.sdk2.model.Instruction;
import com.prideza.sdk2.model.PrinterDevice;
import com.prideza.sdk2.model.PrinterState;
import com.prideza.sdk2.model.SerialPortPrinterDevice;
import com.prideza.sdk2.model.UsbAccessoryPrinterDevice;
import com.prideza.sdk2.model.UsbPrinterDevice;
import com.prideza.sdk2.model.WifiPrinterDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Each instance pairs one PrinterDevice with one PrinterConnection; the outcome of a connect is
 * reported only through the listener callbacks, never as a return value.
 */
public class Printer {
    private static final String TAG = "Printer";

    /**
     * 连接监听器列表
     */
    private static final Set<ConnectionListener> connectionListenerList = new HashSet<>();
    /**
     * The listener set above and this list are static, so they are shared by all printers. Entries
     * are added here on a first successful connect and removed on a final disconnect;
     * getConnectedPrinters hands out this same list object, not a copy.
     */
    private static final List<Printer> connectedPrinters = new ArrayList<>();

    /**
     * 打印机连接状态
     */
    private static final int STATE_DISCONNECTED = 0;
    /**
     * mState is read by the internal listener to tell a first connect from a reconnect: while it
     * is RE_CONNECTING, failures and successes are not reported to ConnectionListeners.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_RE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTING = 4;


    /**
     * Read from PrinterContentProvider's static field when the instance is created; every
     * connection built by connect(PrinterDevice) receives this context.
     */
    private final Context context = PrinterContentProvider.context;
    private PrinterDevice printerDevice;
    private PrinterConnection connection;
    private PrinterReadDataListener printerReadDataListener;
    /**
     * Auto-reconnect is off by default; autoReconnectCount caps the attempts and is compared with
     * the listener's reconnectRetryCount using a strict greater-than.
     */
    private boolean autoReconnect = false;
    private int autoReconnectCount = 3;
    private int mState = STATE_DISCONNECTED;


    /**
     * 添加连接监听器
     *
     * @param listener
     */
    public static void addConnectionListener(ConnectionListener listener) {
        // A null listener is ignored, and because the store is a HashSet, adding the same listener
        // twice keeps a single entry.
        if (null != listener) connectionListenerList.add(listener);
    }

    /**
     * Runs the three guards in order, and each one reports failure through the internal listener.
     * With mState not RE_CONNECTING, that sets the state to DISCONNECTED and posts
     * onPrinterConnectFail to the registered listeners.
     */
    private synchronized void connect(PrinterConnection connection) {
        if (connection == null) {
            Logger.warn("Printer Connection is null.");
            connectionListener.onPrinterConnectFail();
            return;
        }
        if (connection.isConnected()) {
            Logger.debug("Printer is already connected, cancel connect.");
            connectionListener.onPrinterConnectFail();
            return;
        }
        if (connectedPrinters.contains(this)) {
            Logger.debug(String.format(Locale.US, "This printer (%s) is already connected.", printerDevice.getPrinterName()));
            connectionListener.onPrinterConnectFail();
            return;
        }
        try {
            Logger.info(TAG, "connect");
            // The state and this.connection are set before connect() so that callbacks fired by
            // the connection find the connection stored and mState at CONNECTING, which sends them
            // down the first-connect path.
            setConnectState(STATE_CONNECTING);
            this.connection = connection;
            connection.connect();
        } catch (Exception e) {
            // A synchronous exception is reported while the state is still CONNECTING, so
            // listeners hear of the failure; the state is then forced to DISCONNECTED.
            Logger.error(TAG, e);
            connectionListener.onPrinterConnectFail();
            setConnectState(STATE_DISCONNECTED);
        }
    }

    /**
     * @param pd 打印机设备
     */
    public static void connect(PrinterDevice pd) {
        // The first matching instanceof branch decides the transport. For example, a
        // WifiPrinterDevice becomes a WifiConnection to its IP and port. Any other device type
        // fails at once through the fresh printer's listener without a connection being created.
        Printer printer = new Printer();
        Context ctx = printer.context;
        PrinterConnection connection;
        printer.printerDevice = pd;
        if (pd instanceof BluetoothPrinterDevice) {
            Logger.info(TAG, "connectByBlueTooth " + pd.getPrinterName());
            // Bluetooth links are opened by the device's hardware address, not by the
            // BluetoothDevice object.
            String address = ((BluetoothPrinterDevice) pd).getBluetoothDevice().getAddress();
            connection = new BluetoothConnection(ctx, address, printer.connectionListener);

        } else if (pd instanceof UsbPrinterDevice) {
            Logger.info(TAG, "connectByUsb " + pd.getPrinterName());
            UsbDevice usbDevice = ((UsbPrinterDevice) pd).getUsbDevice();
            connection = new UsbConnection(ctx, usbDevice, printer.connectionListener);

        } else if (pd instanceof UsbAccessoryPrinterDevice) {
            Logger.info(TAG, "connectByUsb " + pd.getPrinterName());
            UsbAccessory usbAccessory = ((UsbAccessoryPrinterDevice) pd).getUsbAccessory();
            connection = new UsbAccessoryConnection(ctx, usbAccessory, printer.connectionListener);

        } else if (pd instanceof WifiPrinterDevice) {
            WifiPrinterDevice wpd = (WifiPrinterDevice) pd;
            Logger.info(TAG, "connectByTcp " + wpd.getIp() + ":" + wpd.getPort());
            connection = new WifiConnection(ctx, wpd.getIp(), wpd.getPort(), printer.connectionListener);

        } else if (pd instanceof SerialPortPrinterDevice) {
            SerialPortPrinterDevice sppd = (SerialPortPrinterDevice) pd;
            Logger.info(TAG, "connectBySerial " + sppd.getPath() + "  " + sppd.getBaudRate());
            connection = new SerialPortConnection(ctx, sppd.getPath(), sppd.getBaudRate(), printer.connectionListener);

        } else {
            Logger.debug(TAG, "invalid device");
            printer.connectionListener.onPrinterConnectFail();
            return;
        }
        printer.connect(connection);
    }

    /**
     * 获取已连接的打印机列表
     *
     * @return
     */
    public static List<Printer> getConnectedPrinters() {
        return connectedPrinters;
    }

    /**
     * 移除全部连接监听器
     */
    public static void removeAllConnectionListener() {
        connectionListenerList.clear();
    }

    /**
     * 移除指定监听器
     *
     * @param listener
     */
    public static void removeConnectionListener(ConnectionListener listener) {
        // Null is ignored; any exception thrown by the removal is only logged.
        if (null == listener) return;
        try {
            connectionListenerList.remove(listener);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Only stores and logs the value; listeners are notified by the internal
     * ConnectionListenerInternal, not here.
     */
    private void setConnectState(int state) {
        mState = state;
        Logger.debug("STATE = " + mState);
    }

    public static void setLogEnable(boolean formatEnable, File file) {
        Logger.setLogEnable(formatEnable, file);
    }

    /**
     * 设置wifi打印机参数
     *
     * @param myIp    打印机当前ip
     * @param myNewIp  新ip
     * @param gateway 网关
     * @param netmask 子网
     * @param back    返回是否成功
     */
    public static void setPrinterNetwork(final String myIp, final String myNewIp, final String gateway, final String netmask, final PrinterResponse<Boolean> back) {
        // A null or empty current IP returns at once, and back is never called.
        if (myIp == null || myIp.isEmpty()) return;
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean isOK = true;
                // Opens a temporary TCP link to the printer's current address on port 9100. If
                // connect(null) returns false, the result is false and nothing is written.
                TcpConnection conn = new TcpConnection(myIp, 9100);
                if (conn.connect(null)) {
                    try {
                        // The new IP is sent only when it is given and differs from the current
                        // one. Gateway and netmask each go out as separate writes, in that order.
                        if (!TextUtils.isEmpty(myNewIp) && !myIp.equals(myNewIp))
                            conn.write(IpUtils.ipBytes(myNewIp));//发送ip
                        if (!TextUtils.isEmpty(gateway))
                            conn.write(IpUtils.gatewayBytes(gateway));//发送网关
                        if (!TextUtils.isEmpty(netmask))
                            conn.write(IpUtils.netmaskBytes(netmask));//发送子网掩码
                    } catch (Exception e) {
                        // A failing write makes the result false, but the finally block still
                        // closes the link before the callback runs.
                        isOK = false;
                        e.printStackTrace();
                    } finally {
                        conn.disconnect();
                    }
                } else {
                    isOK = false;
                    Logger.warn("error connect " + myIp + ":9100");
                }
                // The callback runs inside the runnable given to AsyncRunner.execute and receives
                // false for a connect failure or a write failure.
                if (back != null) back.onPrinterResponse(isOK);
            }
        });
    }

    /**
     * Sends three UDP broadcasts to port 3000, each tagged with the MAC address: DHCP on or off,
     * the DHCP timeout, then a reboot. There is no result callback. An exception only logs and
     * skips the remaining sends.
     */
    public static void setPrinterNetworkDhcp(final String mac, final boolean isDhcp, final int timeout) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UdpConnection conn = new UdpConnection();
                    // 开启/关闭 DHCP
                    DhcpEnableCmd cmd = new DhcpEnableCmd(mac, isDhcp);
                    conn.send(UdpConnection.broadcastAddress, 3000, cmd.getBytes());
                    // DHCP 超时
                    DhcpTimeoutCmd cmd2 = new DhcpTimeoutCmd(mac, (byte) timeout);
                    // The timeout is narrowed to one byte, so values above 127 wrap: 200 becomes
                    // -56.
                    conn.send(UdpConnection.broadcastAddress, 3000, cmd2.getBytes());
                    RebootCmd rebootCmd = new RebootCmd(mac);
                    conn.send(UdpConnection.broadcastAddress, 3000, rebootCmd.getBytes());
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
    }

    /**
     * 以udp方式设置wifi参数
     *
     * @param mac        mac地址
     * @param myNewIp  新ip
     * @param gateway 网关
     * @param netmask 子网
     */
    public static void setPrinterNetworkUdp(final String mac, final String myNewIp, final String gateway, final String netmask) {
        // Blank IP, gateway or netmask fields are skipped. The reboot broadcast is always sent
        // last unless an earlier send threw, in which case the error is only logged.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UdpConnection conn = new UdpConnection();
                    if (!TextUtils.isEmpty(myNewIp)) {
                        PrinterIdentifyCmd cmd = new PrinterIdentifyCmd(mac, myNewIp);
                        conn.send(UdpConnection.broadcastAddress, 3000, cmd.getBytes());
                    }
                    if (!TextUtils.isEmpty(gateway)) {
                        GatewayCmd cmd2 = new GatewayCmd(mac, gateway);
                        conn.send(UdpConnection.broadcastAddress, 3000, cmd2.getBytes());
                    }
                    if (!TextUtils.isEmpty(netmask)) {
                        PrinterConfigCmd cmd3 = new PrinterConfigCmd(mac, netmask);
                        conn.send(UdpConnection.broadcastAddress, 3000, cmd3.getBytes());
                    }
                    RebootCmd rebootCmd = new RebootCmd(mac);
                    conn.send(UdpConnection.broadcastAddress, 3000, rebootCmd.getBytes());
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
    }

    /**
     * Fire-and-forget: a single reboot broadcast to port 3000 with no callback, and failures are
     * only logged.
     */
    public static void setPrinterRebootUdp(final String mac) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new UdpConnection().send(UdpConnection.broadcastAddress, 3000, new RebootCmd(mac).getBytes());
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
    }

    /**
     * Marks the state DISCONNECTING and asks the connection to close. Removal from
     * connectedPrinters happens later, in onPrinterDisconnect, which then does not start a
     * reconnect.
     */
    public void disconnect() {
        if (isConnected()) {
            Logger.debug("Manual disconnect printer.");
            // Setting DISCONNECTING matters because onPrinterDisconnect only attempts a reconnect
            // while the state is CONNECTED.
            setConnectState(STATE_DISCONNECTING);
            this.connection.disconnect();
        }
    }

    /**
     * Returns null whenever the link is down, even if a connection object exists.
     */
    public ConnectType getConnectType() {
        if (isConnected()) return this.connection.getConnectType();
        return null;
    }

    /**
     * 获取打印机描述
     *
     * @return
     */
    public PrinterDevice getPrinterDevice() {
        return printerDevice;
    }

    /**
     * 自动识别打印机指令类型,识别失败时会返回null
     *
     * @param back
     */
    public void getPrinterInstruction(final PrinterResponse<Instruction> back) {
        // Probes ESC, TSC, CPCL and ZPL in that order with 200 ms status queries and waits 300 ms
        // after each. The first instruction whose query yields a non-null PrinterState wins. When
        // disconnected, every probe answers null, so the result is null after about 1.2 s. back is
        // called without a null check.
        AsyncRunner.execute(new Runnable() {
            private final int timeout = 200;
            private volatile boolean ok = false;
            private volatile Instruction inst = null;
            private final PrinterResponse<PrinterState> statePrinterResponse = new PrinterResponse<PrinterState>() {
                @Override
                public void onPrinterResponse(PrinterState data) {
                    // ok is volatile because this callback may run on a different thread from the
                    // probing loop that reads it.
                    if (null != data) ok = true;
                }
            };

            @Override
            public void run() {
                try {
                    Instruction[] insts = new Instruction[]{
                            Instruction.ESC, Instruction.TSC,
                            Instruction.CPCL, Instruction.ZPL
                    };
                    for (Instruction in : insts) {
                        getPrinterStatus(in, timeout, statePrinterResponse);
                        Thread.sleep(300);
                        if (ok) {
                            inst = in;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called exactly once, with null when no instruction produced a parseable status
                // or when the loop was interrupted.
                back.onPrinterResponse(inst);
            }
        });
    }

    /**
     * 获取打印机型号
     *
     * @param back
     */
    public void getPrinterModel(final PrinterResponse<String> back) {
        // Alternates ESC and TSC model queries up to six times, 550 ms apart, and stops at the
        // first reply. The worst case is about 3.3 s before the empty-string fallback.
        if (isConnected()) {
            AsyncRunner.execute(new Runnable() {
                private String model;

                @Override
                public void run() {
                    try {
                        PrinterResponse<byte[]> response = new PrinterResponse<byte[]>() {
                            @Override
                            public void onPrinterResponse(byte[] data) {
                                if (null != data) model = new String(data);
                            }
                        };
                        ModelQueryCmd escCmd = new ModelQueryCmd(Instruction.ESC);
                        ModelQueryCmd tscCmd = new ModelQueryCmd(Instruction.TSC);
                        ModelQueryCmd[] outCmds = {
                                escCmd, tscCmd, escCmd, tscCmd, escCmd, tscCmd
                        };
                        for (ModelQueryCmd cmd : outCmds) {
                            connection.send(cmd, response);
                            Thread.sleep(550);// 依次发送查询指令,直到收到型号
                            if (null != model) {
                                back.onPrinterResponse(model);
                                return;
                            }
                        }
                    } catch (InterruptedException e) {
                        Logger.error(TAG, e);
                    }
                    // An empty string means no reply, an interruption, or, in the else branch
                    // below, no connection.
                    back.onPrinterResponse("");
                }
            });
        } else back.onPrinterResponse("");
    }

    /**
     * 通过指定指令获取打印机型号
     *
     * @param inst
     * @param back
     */
    public void getPrinterModel(Instruction inst, final PrinterResponse<String> back) {
        // Unlike the other overload, this one never calls back when disconnected or when no bytes
        // come back. It uses the 500 ms print overload, and an IOException is only logged.
        if (!isConnected()) return;
        if (null == back) return;
        try {
            Cmd cmd = new ModelQueryCmd(inst);
            this.print(cmd.getBytes(), new PrinterResponse<byte[]>() {
                @Override
                public void onPrinterResponse(byte[] data) {
                    if (null != data) back.onPrinterResponse(new String(data));
                }
            });
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * 获取打印机状态
     *
     * @param inst
     * @param timeout  超时时间
     * @param response
     */
    public void getPrinterStatus(Instruction inst, int timeout, final PrinterResponse<PrinterState> response) {
        // The response receives null when disconnected or when the reply is missing or cannot be
        // parsed. If building or sending the command throws IOException, the response is never
        // called.
        if (isConnected()) {
            try {
                Cmd cmd = new PrinterStatusCmd(inst);
                print(cmd.getBytes(), timeout, new PrinterResponse<byte[]>() {
                    @Override
                    public void onPrinterResponse(byte[] data) {
                        PrinterState state = PrinterStatusCmd.parse(data, inst);
                        if (data == null || state == null) {
                            response.onPrinterResponse(null);
                        } else {
                            response.onPrinterResponse(state);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else response.onPrinterResponse(null);
    }

    /**
     * 获取打印机状态
     *
     * @param inst
     * @param response
     */
    public void getPrinterStatus(Instruction inst, final PrinterResponse<PrinterState> response) {
        // Uses a 500 ms default timeout.
        getPrinterStatus(inst, 500, response);
    }

    /**
     * 与打印机是否连接
     *
     * @return
     */
    public boolean isConnected() {
        // True only when a connection exists and reports itself connected; STATE values are not
        // consulted.
        return null != connection && connection.isConnected();
    }

    /**
     * 打印机是否已经被连接
     */
    public boolean isConnected(PrinterDevice printerDevice) {
        // Scans the shared connectedPrinters list, not this instance. A device matches only when
        // its concrete class is the same and its key is equal: Bluetooth address, USB device name,
        // accessory toString, serial path (baud rate ignored), or Wi‑Fi IP together with port. A
        // Wi‑Fi device with the same IP but a different port therefore does not match.
        for (Printer printer : connectedPrinters) {
            if (printerDevice.getClass() == printer.getPrinterDevice().getClass()) {
                if (printerDevice instanceof BluetoothPrinterDevice) {
                    String address = ((BluetoothPrinterDevice) printerDevice).getBluetoothDevice().getAddress();
                    BluetoothPrinterDevice printerDevice2 = (BluetoothPrinterDevice) printer.getPrinterDevice();
                    if (address.equals(printerDevice2.getBluetoothDevice().getAddress())) {
                        return true;
                    }
                } else if (printerDevice instanceof UsbPrinterDevice) {
                    String deviceName = ((UsbPrinterDevice) printerDevice).getUsbDevice().getDeviceName();
                    UsbPrinterDevice printerDevice2 = (UsbPrinterDevice) printer.getPrinterDevice();
                    if (deviceName.equals(printerDevice2.getUsbDevice().getDeviceName())) {
                        return true;
                    }

                } else if (printerDevice instanceof UsbAccessoryPrinterDevice) {
                    String deviceName = ((UsbAccessoryPrinterDevice) printerDevice).getUsbAccessory().toString();
                    UsbAccessoryPrinterDevice printerDevice2 = (UsbAccessoryPrinterDevice) printer.getPrinterDevice();
                    if (deviceName.equals(printerDevice2.getUsbAccessory().toString())) {
                        return true;
                    }

                } else if (printerDevice instanceof SerialPortPrinterDevice) {
                    SerialPortPrinterDevice sppd1 = (SerialPortPrinterDevice) printerDevice;
                    SerialPortPrinterDevice sppd2 = (SerialPortPrinterDevice) printer.getPrinterDevice();
                    if (sppd1.getPath().equals(sppd2.getPath())) {
                        return true;
                    }
                } else if (printerDevice instanceof WifiPrinterDevice) {
                    WifiPrinterDevice wpd1 = (WifiPrinterDevice) printerDevice;
                    WifiPrinterDevice wpd2 = (WifiPrinterDevice) printer.getPrinterDevice();
                    if (wpd1.getIp().equals(wpd2.getIp())) {
                        if (wpd1.getPort() == wpd2.getPort()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 发送打印数据,没有回调
     *
     * @param bytes
     * @throws IOException
     */
    public void print(byte[] bytes) throws IOException {
        // Null or empty data is silently ignored. Otherwise the bytes go straight to
        // connection.write with no reply handling, and an IOException is thrown if there is no
        // live link.
        if (bytes == null || bytes.length == 0) return;
        if (!isConnected()) throw new IOException("Printer not connected");
        connection.write(bytes);
    }

    /**
     * 发送数据并获取返回数据
     *
     * @param data     打印数据
     * @param timeout  发送消息超时间
     * @param isSwitch 传给发送指令的标志
     * @param response 返回数据
     * @throws IOException
     */
    public void print(byte[] data, int timeout, boolean isSwitch, final PrinterResponse<byte[]> response) throws IOException {
        // Empty data is answered at once with a null response and no exception. Otherwise the data
        // is wrapped in a PrintDataCmd that carries the timeout and isSwitch, and sent through the
        // connection, which delivers any reply to response.
        if (data == null || data.length == 0) {
            if (null != response) response.onPrinterResponse(null);
            return;
        }
        if (!isConnected()) throw new IOException("Printer not connected");
        Cmd cmd = new PrintDataCmd(data, timeout, isSwitch);
        connection.send(cmd, response);
    }

    /**
     * 发送数据并获取返回数据
     *
     * @param data     打印数据
     * @param timeout  发送消息超时间
     * @param response 返回数据
     * @throws IOException
     */
    public void print(byte[] data, int timeout, final PrinterResponse<byte[]> response) throws IOException {
        // isSwitch defaults to false.
        print(data, timeout, false, response);
    }

    /**
     * 以500毫秒超时发送打印数据
     *
     * @param data
     * @param response
     * @throws IOException
     */
    public void print(byte[] data, final PrinterResponse<byte[]> response) throws IOException {
        print(data, 500, response);
    }

    /**
     * 按指定配置打印一张图片
     *
     * @param bitmap 要打印的图片
     * @param timeout 打印机接收数据超时时间
     * @param printerConfig 打印机参数
     */
    public byte[] print(Bitmap bitmap, int timeout, PrinterConfig printerConfig) throws IOException {
        // An unusable bitmap (null, recycled or zero-sized) returns null without touching the
        // printer. A null config is replaced with defaults before the connection check.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 1 || bitmap.getHeight() < 1)
            return null;
        if (printerConfig == null) printerConfig = new PrinterConfig();
        if (!isConnected()) throw new IOException("Printer not connected");
        // BitmapCmdFactory splits the image into a list of commands according to the config; each
        // command is queued on the connection in list order.
        List<Cmd> cmds = BitmapCmdFactory.build(printerConfig, bitmap, timeout);
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        for (Cmd bitmapCmd : cmds) {
            byte[] bytes = bitmapCmd.getBytes();
            // Only bytes the connection accepted are copied, so the returned array holds exactly
            // what was queued, in order.
            if (connection.enqueueBytes(bytes))
                builder.write(bytes, 0, bytes.length);
        }
        return builder.toByteArray();
    }

    /**
     * 打印自测页面
     *
     * @param inst 指令类型
     */
    public void printSelfTestPage(Instruction inst) {
        try {
            // A null response means any reply from the self-test command is not delivered to this
            // caller.
            print(new SelfTestCmd(inst).getBytes(), null);
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * With reTryCount 3 the trace is: drop while CONNECTED, 3>0, attempt 1; fail, 3>1, attempt 2;
     * fail, 3>2, attempt 3; fail, 3>3 is false, so it becomes a final disconnect. A count of 0
     * disables retries even when isReConnect is true.
     */
    public void setAutoReConnect(boolean isReConnect, int reTryCount) {
        autoReconnect = isReConnect;
        autoReconnectCount = reTryCount;
    }

    /**
     * Receives bytes from the connection's response listener, which is installed on the first
     * successful connect and cleared on the final disconnect.
     */
    public void setPrinterReadDataListener(PrinterReadDataListener printerReadDataListener) {
        this.printerReadDataListener = printerReadDataListener;
    }

    /**
     * 连接监听器
     */
    private final ConnectionListenerInternal connectionListener = new ConnectionListenerInternal() {
        // Counts reconnect attempts across the whole drop; it is reset to zero on any successful
        // connect.
        private int reconnectRetryCount = 0;

        @Override
        public void onPrinterConnectFail() {
            // During a reconnect, failures retry quietly without notifying listeners. Once the
            // count is used up, the failure becomes a final disconnect, whose notice goes to
            // listeners.
            if (mState == STATE_RE_CONNECTING) {
                if (autoReconnect && autoReconnectCount > reconnectRetryCount && connection != null) {
                    reconnectRetryCount++;
                    connection.connect();
                } else {
                    onPrinterDisconnect();
                }
            } else {
                // A failed first connect, or one rejected by the guards, ends here: state
                // DISCONNECTED and onPrinterConnectFail posted.
                setConnectState(STATE_DISCONNECTED);
                if (!connectionListenerList.isEmpty()) {
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners are copied to an array first, so a listener can remove
                            // itself inside the callback without disturbing the loop.
                            ConnectionListener[] listeners = connectionListenerList.toArray(new ConnectionListener[0]);
                            for (ConnectionListener listener : listeners) {
                                listener.onPrinterConnectFail(Printer.this);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onPrinterConnected() {
            reconnectRetryCount = 0;
            // A successful reconnect only restores CONNECTED. The printer is still in
            // connectedPrinters and keeps its response listener, and listeners are not told again.
            if (mState != STATE_RE_CONNECTING) {
                setConnectState(STATE_CONNECTED);
                Logger.debug("connected " + printerDevice.getPrinterName());
                connection.setResponseListener(new PrinterResponse<byte[]>() {
                    @Override
                    public void onPrinterResponse(byte[] data) {
                        if (null != printerReadDataListener) {
                            printerReadDataListener.onReadPrinterData(Printer.this, data);
                        }
                    }
                });
                // The printer is added before listeners are notified, so their callbacks already
                // see it in getConnectedPrinters.
                connectedPrinters.add(Printer.this);
                if (!connectionListenerList.isEmpty()) {
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            ConnectionListener[] listeners = connectionListenerList.toArray(new ConnectionListener[0]);
                            for (ConnectionListener listener : listeners) {
                                listener.onPrinterConnected(Printer.this);
                            }
                        }
                    });
                }
            } else {
                setConnectState(STATE_CONNECTED);
            }
        }

        @Override
        public void onPrinterDisconnect() {
            // Reconnect starts only from CONNECTED. A manual disconnect (DISCONNECTING) or an
            // exhausted retry sequence (RE_CONNECTING) falls through to the final branch.
            if (mState == STATE_CONNECTED && autoReconnect && autoReconnectCount > reconnectRetryCount && connection != null) {
                setConnectState(STATE_RE_CONNECTING);
                reconnectRetryCount++;
                connection.connect();
            } else {
                setConnectState(STATE_DISCONNECTED);
                // Final teardown: the read listener is detached, the printer leaves
                // connectedPrinters, and onPrinterDisconnect is posted to every registered
                // listener.
                connection.setResponseListener(null);
                connectedPrinters.remove(Printer.this);
                if (!connectionListenerList.isEmpty()) {
                    AsyncRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            ConnectionListener[] listeners = connectionListenerList.toArray(new ConnectionListener[0]);
                            for (ConnectionListener listener : listeners) {
                                listener.onPrinterDisconnect(Printer.this);
                            }
                        }
                    });
                }
            }
        }
    };
}
