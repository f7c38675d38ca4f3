package com.prideza.sdk2.command.zpl;

/**
 * 打印机存储设备（参数类型）
 */
public enum MemoryDevice {
}
