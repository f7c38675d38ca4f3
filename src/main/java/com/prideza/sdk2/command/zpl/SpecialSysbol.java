package com.prideza.sdk2.command.zpl;

/**
 * 特殊符号（参数类型）
 */
public enum SpecialSysbol {
}
