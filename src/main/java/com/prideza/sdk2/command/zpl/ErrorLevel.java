package com.prideza.sdk2.command.zpl;

/**
 * 二维码纠错级别（参数类型）
 */
public enum ErrorLevel {
}
