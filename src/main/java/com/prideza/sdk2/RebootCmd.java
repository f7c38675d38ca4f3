/*
 * Builds the MAC-addressed 'R' command, which has no parameter, so only the MAC decides validity.
 */
package com.prideza.sdk2;

/**
 * 重启打印机网络模块（UDP 广播），标签最后一个字母为 R，无参数。
 */
public class RebootCmd extends MacCmd {

    public RebootCmd(String mac) {
        super(mac, 'R', true);
    }
}
