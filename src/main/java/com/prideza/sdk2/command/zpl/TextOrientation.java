package com.prideza.sdk2.command.zpl;

/**
 * 文字方向（参数类型）
 */
public enum TextOrientation {
}
