package com.prideza.sdk2.command.zpl;

/**
 * 文字对齐（参数类型）
 */
public enum TextAlignment {
}
