/*
 * Names the four printer command sets.
 */
package com.prideza.sdk2.model;

/**
 * 打印机指令类型
 */
public enum Instruction {
    ESC, TSC, CPCL, ZPL
}
