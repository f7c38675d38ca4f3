package com.prideza.sdk2;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络打印机的 TCP 连接
 */
public class WifiConnection extends PrinterConnection {
    private static final String TAG = "WifiConnection";
    private static final int CONNECT_TIMEOUT = 5000;

    private final String ip;
    private final int port;
    private Socket socket;

    public WifiConnection(Context context, String ip, int port, ConnectionListenerInternal listener) {
        super(context, listener);
        connectType = ConnectType.WIFI;
        this.ip = ip;
        this.port = port;
    }

    /**
     * 在后台线程连接，成功后 onConnected()，失败 notifyConnectFail()
     */
    @Override
    public void connect() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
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
