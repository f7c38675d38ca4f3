package com.prideza.sdk2.command.zpl;

/**
 * 校验方式（参数类型）
 */
public enum ParityMode {
}
