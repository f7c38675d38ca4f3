/*
 * Opens a TCP socket to the printer's ip and port and hands its streams to the shared socket-based
 * connection, which reads and writes through them.
 */
package com.prideza.sdk2;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络打印机的 TCP 连接
 */
public class WifiConnection extends SocketConnection {
    private static final int CONNECT_TIMEOUT = 5000;

    private final String ip;
    private final int port;

    public WifiConnection(Context context, String ip, int port, ConnectionListenerInternal listener) {
        super(context, ConnectType.WIFI, "WifiConnection", listener);
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected void open() throws IOException {
        Socket tcpSocket = new Socket();
        // The socket is stored before connecting, so the field is set even when connect throws.
        // The attempt gives up after CONNECT_TIMEOUT milliseconds.
        socket = tcpSocket;
        tcpSocket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        inputStream = tcpSocket.getInputStream();
        outputStream = tcpSocket.getOutputStream();
    }
}
