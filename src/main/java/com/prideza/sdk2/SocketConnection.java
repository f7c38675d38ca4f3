/*
 * Base for socket-backed connections. connect runs the subclass's open on the pool and then
 * reports success. On any IOException or RuntimeException it instead logs the error, closes
 * whatever socket was created, and reports failure. disconnect runs the base class's disconnect
 * first and then closes the socket.
 */
package com.prideza.sdk2;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

/**
 * 通过套接字连接的打印机（蓝牙、网络）：在后台线程打开，成功后 onConnected()，失败时关闭套接字并 notifyConnectFail()
 */
abstract class SocketConnection extends PrinterConnection {
    private final String tag;
    /**
     * Held as a Closeable so every socket type shares the same cleanup; subclasses assign it
     * inside open.
     */
    protected Closeable socket;

    SocketConnection(Context context, ConnectType type, String tag, ConnectionListenerInternal listener) {
        super(context, listener);
        connectType = type;
        this.tag = tag;
    }

    /**
     * 创建并连接 socket，再取得它的 inputStream 和 outputStream
     */
    protected abstract void open() throws IOException;

    @Override
    public void connect() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    open();
                } catch (IOException | RuntimeException e) {
                    Logger.error(tag, e);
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
            Logger.error(tag, e);
        }
        // Nulled after closing, so a second call does nothing.
        socket = null;
    }
}
