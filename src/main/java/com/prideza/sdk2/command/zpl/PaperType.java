package com.prideza.sdk2.command.zpl;

/**
 * 纸张类型（参数类型）
 */
public enum PaperType {
}
