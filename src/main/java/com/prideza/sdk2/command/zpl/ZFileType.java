/*
 * Five file kinds, each mapped to a three-letter extension that toString returns.
 */
package com.prideza.sdk2.command.zpl;

/**
 * 打印机内文件的类型，代码为扩展名（toString 为写进 ZPL 指令的代码）
 */
public enum ZFileType {
    PICTURE("GRF"), PNG("PNG"), ZPL("ZPL"), ENCODE("DAT"), TYPEFACE("FNT");

    private final String code;

    ZFileType(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
