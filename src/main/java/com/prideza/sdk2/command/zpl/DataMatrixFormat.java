package com.prideza.sdk2.command.zpl;

/**
 * Data Matrix 格式（参数类型）
 */
public enum DataMatrixFormat {
}
