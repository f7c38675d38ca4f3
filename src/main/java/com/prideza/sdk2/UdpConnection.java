/*
 * Sends UDP datagrams and listens on one local port at a time, handing the bytes of each received
 * datagram to a listener. open starts a receive loop on its own socket. The shared socket field
 * tells that loop whether it is still current: close2, or a later open on another port, clears or
 * replaces the field, and the old loop then ends. send and sendRange go out through the listening
 * socket whenever one is open.
 */
package com.prideza.sdk2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpConnection {

    /**
     * Where the search and network-setup broadcasts go; the system property prideza.broadcastAddress
     * points them elsewhere (e.g. at this machine for runs and tests).
     */
    public static String broadcastAddress = System.getProperty("prideza.broadcastAddress", "255.255.255.255");

    public DatagramSocket socket;
    public PrinterResponse<byte[]> responseListener;
    public int port;

    /**
     * Clearing the field before the socket closes makes the receive loop's catch treat the
     * resulting exception as an intended shutdown and skip printing it.
     */
    public void close2() {
        Logger.log("close udp monitor --> " + port);
        responseListener = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void open(final int port, PrinterResponse<byte[]> listener) throws SocketException {

        // Calling again with the same port while a socket is open does nothing, and the new
        // listener is not stored.
        if (this.port != port || this.socket == null) {
            if (this.port != port) {
                close2();
            }

            Logger.log("open udp monitor --> " + port);

            this.port = port;
            this.responseListener = listener;

            // The socket is created inside the task, so the socket field may still be null for a
            // moment after open returns.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DatagramSocket own = null;
                    try {
                        own = new DatagramSocket(port);
                        socket = own;
                        // Datagrams longer than 1024 bytes are cut to that length.
                        DatagramPacket inDatagramPacket = new DatagramPacket(new byte[1024], 0, 1024);
                        while (socket == own) {
                            own.receive(inDatagramPacket);
                            byte[] data = Arrays.copyOf(inDatagramPacket.getData(), inDatagramPacket.getLength());
                            Logger.log(String.format("udp read %d bytes from [%s:%d]: %s", data.length, inDatagramPacket.getAddress().getHostAddress(), inDatagramPacket.getPort(), new String(data)));
                            if (responseListener != null) {
                                responseListener.onPrinterResponse(data);
                            }
                        }
                    } catch (IOException e) {
                        if (socket != null) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (own != null) {
                            own.close();
                        }
                        // Clears the field only if no newer socket has replaced this one.
                        if (socket == own) {
                            socket = null;
                        }
                    }
                }
            });

        }
    }

    public synchronized void send(String address, int port, byte[] data) throws IOException {
        sendRange(address, port, data, 0, data.length);
    }

    public synchronized void sendRange(String address, int port, byte[] buffer, int offset, int length) throws IOException {
        DatagramPacket packet = new DatagramPacket(buffer, offset, length, InetAddress.getByName(address), port);

        // Sending from the listening socket gives the datagram that socket's port as its source.
        // Otherwise a short-lived socket on a system-chosen port is used.
        if (socket != null) {
            socket.send(packet);
        } else {
            DatagramSocket serverSocket = new DatagramSocket();
            serverSocket.send(packet);
            serverSocket.close();
        }

        Logger.log(String.format("udp write %d bytes: %s", length, new String(buffer)));
    }
}
