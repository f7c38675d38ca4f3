package com.prideza.sdk2.command.zpl;

/**
 * 文字排版（参数类型）
 */
public enum TextJustification {
}
