package com.prideza.sdk2.command.zpl;

/**
 * 打印机字符集（参数类型）
 */
public enum Language {
}
