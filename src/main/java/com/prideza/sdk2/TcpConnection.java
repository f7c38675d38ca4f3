/*
 * Short-lived, write-only TCP client: connect with a timeout, write and flush byte arrays, then
 * disconnect. It never reads, and a failed connect cleans up after itself.
 */
package com.prideza.sdk2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 简单的 TCP 连接（用于向网络打印机发送设置）
 */
public class TcpConnection {
    private static final int DEFAULT_TIMEOUT = 3000;
    private final String ip;
    private final int port;
    private Socket socket;
    private OutputStream outputStream;

    public TcpConnection(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * @param timeoutMs 连接超时毫秒数，null 时为 3000
     * @return 是否连接成功
     */
    public boolean connect(Integer timeoutMs) {
        try {
            socket = new Socket();
            // A new Socket is created on each call. The timeout limits only connection setup, not
            // later writes.
            socket.connect(new InetSocketAddress(ip, port), timeoutMs == null ? DEFAULT_TIMEOUT : timeoutMs);
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            Logger.error("TcpConnection", e);
            // Closes the half-made socket and clears both fields, so a later write reports "not
            // connected".
            disconnect();
            return false;
        }
    }

    public void write(byte[] data) throws IOException {
        // Calling write before a successful connect, or after disconnect, raises an IOException
        // instead of a NullPointerException.
        if (outputStream == null) throw new IOException("not connected");
        outputStream.write(data);
        // Flushed after every write, so each array is pushed out immediately rather than held in
        // the stream.
        outputStream.flush();
    }

    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Logger.error("TcpConnection", e);
        }
        socket = null;
        outputStream = null;
    }
}
