/*
 * Base for a printer link over a pair of byte streams, which subclasses open in connect and then
 * announce with onConnected. onConnected starts a ReadThread and a WriteThread that share the
 * connected flag. send and enqueueBytes queue commands, and the writer sends them and registers
 * any command that wants a reply with the reader. The reader hands incoming bytes to the oldest
 * pending command and to a connection-wide listener. disconnect clears the flag, wakes the writer,
 * closes the streams and tells the listener, and both threads then leave their loops and clear
 * their queues.
 */
package com.prideza.sdk2;

import android.content.Context;

import com.prideza.sdk2.command.Cmd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PrinterConnection {

    public Context context;
    public ConnectionListenerInternal listener;
    public ConnectType connectType;

    /**
     * Connection-wide listener that gets a copy of every chunk the reader receives, separate from
     * the per-command listeners.
     */
    public PrinterResponse<byte[]> responseListener;
    public WriteThread writeThread;
    public ReadThread readThread;

    /**
     * Volatile because both worker threads poll it as their loop condition while other threads set
     * and clear it.
     */
    public volatile boolean connected;

    public InputStream inputStream;
    public OutputStream outputStream;


    public PrinterConnection(Context context, ConnectionListenerInternal listener) {
        // Keeps the application context, so the connection does not hold an Activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public abstract void connect();

    public void setResponseListener(PrinterResponse<byte[]> responseListener) {
        this.responseListener = responseListener;
    }

    public void onConnected() {
        Logger.debug("Connection", "Printer connected");

        // Set before the threads start, because each thread's loop exits at once if it reads
        // false.
        connected = true;
        readThread = new ReadThread();
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();

        if (listener != null) {
            listener.onPrinterConnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    /**
     * Returns false without queuing when not connected or when the write queue is full. The
     * listener is stored on the command so the writer can register it for a reply.
     */
    public boolean send(Cmd cmd, PrinterResponse<byte[]> responseListener) {
        if (connected && writeThread != null) {

            cmd.setResponseListener(responseListener);

            return writeThread.enqueue(cmd);
        } else {
            return false;
        }
    }

    /**
     * Queues raw bytes with no reply listener; null or empty arrays and a full queue give false.
     */
    public boolean enqueueBytes(byte[] data) {
        if (connected && writeThread != null) {
            return writeThread.enqueueBytes(data);
        } else {
            return false;
        }
    }

    public void write(byte[] bytes) throws IOException {
        if (outputStream == null) throw new IOException("OutputStream is null");

        outputStream.write(bytes);
    }

    public int read(byte[] buffer) throws IOException {
        if (inputStream == null) throw new IOException("OutputStream is null");

        return inputStream.read(buffer);
    }

    public void writeRange(byte[] buffer, int start, int count) throws IOException {
        if (outputStream == null) throw new IOException("OutputStream is null");
        outputStream.write(buffer,start,count);
    }

    public int readRange(byte[] buffer, int start, int count) throws IOException {
        if (inputStream == null) throw new IOException("OutputStream is null");

        return inputStream.read(buffer, start, count);
    }

    public void disconnect() {
        Logger.debug("Connection", "Printer disconnect");

        // Cleared first, so the reader treats the exception from closing its stream as expected
        // and does not call disconnect a second time.
        connected = false;

        // add a empty cmd to unblock the write thread
        if (writeThread != null) {
            // The writer blocks in takeFirst. This empty command wakes it and is skipped because
            // it has no bytes, and the loop then sees that connected is false and ends.
            writeThread.enqueue(new Cmd() {
                @Override
                public byte[] getBytes() {
                    return new byte[0];
                }
            });
        }

        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

        } catch (IOException e) {
            Logger.error("Connection", e);
        }

        if (listener != null) {
            listener.onPrinterDisconnect();
        }

    }

    public void notifyConnectFail() {
        Logger.debug("Connection", "Printer connect fail");

        if (listener != null) {
            listener.onPrinterConnectFail();
        }
    }

    /**
     * Reader loop that makes blocking reads of up to 1024 bytes and routes each chunk to the head
     * of pendingCmds and to the connection listener.
     */
    public class ReadThread extends Thread {

        /**
         * if readUntilTimeOut is turned on, the last read buffer need to store in the cacheBuffer
         */
        public final byte cacheBuffer[] = new byte[2048];
        /**
         * Number of bytes stored so far in cacheBuffer. The writer resets it before each
         * read-until-timeout command, and so does the timeout task.
         */
        public int cacheLength;


        /**
         * Blocking io is used in read actions
         */
        public final byte readBuffer[] = new byte[1024];

        /**
         * LinkedBlocking list to store pending messages, which are waiting for read response
         */
        public final BlockingDeque<Cmd> pendingCmds = new LinkedBlockingDeque<Cmd>(100);
        public ScheduledExecutorService scheduler;


        public ReadThread() {
            cacheLength = 0;
        }

        /**
         * Registers a command awaiting a reply and schedules its timeout task to run after
         * getResponseTimeout milliseconds. Returns false if 100 commands are already pending.
         */
        public boolean scheduleCmd(final Cmd cmd) {

            // The pool is created lazily, and created again after run has shut it down.
            if (scheduler == null || scheduler.isShutdown()) {
                scheduler = Executors.newScheduledThreadPool(5);
            }

            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    PrinterResponse responseListener = cmd.getResponseListener();

                    // remove succeeds only if no reply has claimed the command yet, so a command
                    // answered in time gets no timeout callback.
                    if (pendingCmds.remove(cmd)) {
                        if (responseListener != null) {
                            responseListener.onPrinterResponse(null);
                        }

                        // For read-until-timeout commands, the listener then also gets whatever
                        // bytes have gathered in cacheBuffer, or null if none came.
                        if (cmd.isReadUntilTimeout() && responseListener != null) {

                            if (cacheLength > 0) {
                                responseListener.onPrinterResponse(Arrays.copyOf(cacheBuffer, cacheLength));
                            } else {
                                responseListener.onPrinterResponse(null);
                            }

                            cacheLength = 0;
                        }
                    }
                }
            }, cmd.getResponseTimeout(), TimeUnit.MILLISECONDS);

            return pendingCmds.offerLast(cmd);
        }

        @Override
        public void run() {
            super.run();
            while (connected) {
                try {
                    // Blocks until data arrives; closing the stream in disconnect ends the wait
                    // with an exception or end-of-stream.
                    int readCount = read(readBuffer);

                    if (readCount > 0) {
                        Logger.debug("Connection", "read "+readCount+" bytes");

                        // Replies are matched in order, so only the oldest pending command can
                        // receive this chunk.
                        Cmd cmd = pendingCmds.peek();
                        if (cmd != null && cmd.getResponseListener() != null) {
                            // Example: with 1500 bytes cached, a 600-byte chunk would reach 2100,
                            // over the 2048 capacity, so the command is removed and gets only this
                            // chunk. The same happens once the response timeout has passed since
                            // the write.
                            if (cmd.isReadUntilTimeout() && ((cacheLength + readCount) <= cacheBuffer.length) &&
                                    (System.currentTimeMillis() - cmd.getWriteTimeStamp()) < cmd.getResponseTimeout()) {
                                // data arrived within the timeout period, save it to the cacheBuffer
                                System.arraycopy(readBuffer, 0, cacheBuffer, cacheLength, readCount);
                                cacheLength += readCount;
                            } else {
                                // otherwise dequeue the pending Cmd and hand the data to it directly
                                pendingCmds.poll();
                                cmd.getResponseListener().onPrinterResponse(Arrays.copyOf(readBuffer, readCount));
                            }
                        }

                        if (responseListener != null) {
                            responseListener.onPrinterResponse(Arrays.copyOf(readBuffer, readCount));
                        }
                    } else if (readCount < 0 && connected) {
                        Logger.error("Connection", "End of stream on read data");
                        disconnect();
                    }
                } catch (IOException e) {
                    if (connected) {
                        Logger.error("Connection", "IOException on read data");
                        Logger.error("Connection", e);
                        disconnect();
                    }
                }
            }

            Logger.error(PrinterConnection.class.getName(), "Connection was lost, stop ReadThread!");
            // Pending commands are dropped without callbacks, so a timeout task still due finds
            // nothing to remove. The scheduler is shut down here and recreated by the next
            // scheduleCmd.
            pendingCmds.clear();
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
                scheduler = null;
            }
        }
    }

    /**
     * Writer loop that takes commands in queue order and writes each one's bytes to the output
     * stream; the queue holds at most 1000 commands.
     */
    public class WriteThread extends Thread {

        public final BlockingDeque<Cmd> writeQueue = new LinkedBlockingDeque<>(1000);

        public boolean enqueue(Cmd cmd) {
            if (cmd != null) {
                return writeQueue.offerLast(cmd);
            }
            return false;
        }

        public boolean enqueueBytes(byte[] data) {
            if (data != null && data.length > 0) {
                final byte[] bytes = data;


                return writeQueue.offerLast(new Cmd() {
                    @Override
                    public byte[] getBytes() {
                        return bytes;
                    }
                });
            }
            return false;
        }

        @Override
        public void run() {
            super.run();
            while (connected) {
                try {
                    Cmd cmd = writeQueue.takeFirst();
                    byte[] data = cmd.getBytes();

                    if (connected && data != null && data.length > 0) {
                        PrinterResponse responseListener = cmd.getResponseListener();

                        // Registered with the reader before writing, so a reply that arrives
                        // quickly already finds its command pending.
                        if (responseListener != null) {
                            readThread.scheduleCmd(cmd);
                        }

                        // clear the total cacheBuffer
                        if (cmd.isReadUntilTimeout()) {
                            readThread.cacheLength = 0;
                        }

                        Logger.debug("Connection", "write "+data.length+" bytes");
                        write(data);
                        // Set after the write; the reader measures the read-until-timeout window
                        // from this timestamp.
                        cmd.setWriteTimeStamp(System.currentTimeMillis());
                    }
                } catch (IOException e) {
                    if (connected) {
                        Logger.error("Connection", e);
                        disconnect();
                    }
                } catch (Exception e) {
                    Logger.error("Connection", e);
                }
            }

            Logger.error("Connection", "Lost connection, stop WriteThread!");
            writeQueue.clear();
        }
    }
}
