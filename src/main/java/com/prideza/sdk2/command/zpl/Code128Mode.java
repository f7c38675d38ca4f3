package com.prideza.sdk2.command.zpl;

/**
 * CODE 128 条码模式（参数类型）
 */
public enum Code128Mode {
}
