/*
 * Holds the three ^GF data formats, each with its single letter kept in code.
 */
package com.prideza.sdk2.command.zpl;

/**
 * ^GF 图形数据格式（toString 为写进 ZPL 指令的代码）
 */
public enum BitmapDataFormat {
    BINARY("B"), ASCII("A"), COMPRESS("C");

    private final String code;

    BitmapDataFormat(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
