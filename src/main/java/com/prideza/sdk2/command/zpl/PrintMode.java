package com.prideza.sdk2.command.zpl;

/**
 * 打印方式（参数类型）
 */
public enum PrintMode {
}
