package com.prideza.sdk2.command.zpl;

/**
 * 斜线方向（参数类型）
 */
public enum DiagonalLineMode {
}
