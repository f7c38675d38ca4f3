/*
 * Only the unrotated orientation is defined, with code "N".
 */
package com.prideza.sdk2.command.zpl;

/**
 * ZPL 旋转方向（toString 为写进 ZPL 指令的代码）
 */
public enum Rotation {
    ROTATE_0("N");

    private final String code;

    Rotation(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
