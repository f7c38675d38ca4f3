/*
 * Subclasses append bytes through addData, and whoever sends the command reads them with getBytes
 * and records the write time. addData and getBytes are synchronized on the instance, so bytes
 * appended on one thread and read on another never interleave within a call. toByteArray returns a
 * fresh copy each time.
 */
package com.prideza.sdk2.command;

import com.prideza.sdk2.PrinterResponse;

import java.io.ByteArrayOutputStream;

/**
 * 指令基类：按顺序收集指令字节，并带上回应监听、回应超时和写出时间。
 */
public class Cmd {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private PrinterResponse<byte[]> responseListener;
    /**
     * 等待回应的毫秒数
     */
    protected long responseTimeout = 500;
    /**
     * true 时在超时前收到的数据全部收集起来一次交给监听器
     */
    protected boolean readUntilTimeout = false;
    private long writeTimeStamp;

    public synchronized void addData(byte b) {
        data.write(b);
    }

    public synchronized void addData(byte[] bytes) {
        // A null array is skipped and adds nothing.
        if (bytes != null) data.write(bytes, 0, bytes.length);
    }

    public synchronized byte[] getBytes() {
        return data.toByteArray();
    }

    public void setResponseListener(PrinterResponse<byte[]> responseListener) {
        this.responseListener = responseListener;
    }

    public PrinterResponse<byte[]> getResponseListener() {
        return responseListener;
    }

    public boolean isReadUntilTimeout() {
        return readUntilTimeout;
    }

    public long getResponseTimeout() {
        return responseTimeout;
    }

    public long getWriteTimeStamp() {
        return writeTimeStamp;
    }

    public void setWriteTimeStamp(long writeTimeStamp) {
        // Only stored here; the code that writes the command sets it.
        this.writeTimeStamp = writeTimeStamp;
    }
}
