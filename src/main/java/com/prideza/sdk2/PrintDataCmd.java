/*
 * Wraps arbitrary bytes as a command and sets how long a reply is awaited and whether all data
 * until the timeout is gathered.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;

/**
 * 任意数据，带回应超时
 */
public class PrintDataCmd extends Cmd {

    /**
     * @param timeout  等待回应的毫秒数
     * @param isSwitch true 时收集超时前收到的全部回应，false 时第一次收到的数据即为回应
     */
    public PrintDataCmd(byte[] data, int timeout, boolean isSwitch) {
        addData(data);
        responseTimeout = timeout;
        readUntilTimeout = isSwitch;
    }
}
