package com.prideza.sdk2.command.zpl;

/**
 * 长度单位（参数类型）
 */
public enum LengthUnit {
}
