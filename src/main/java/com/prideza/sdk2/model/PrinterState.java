package com.prideza.sdk2.model;

/**
 * 打印机对状态查询的回应（PrinterStatusCmd.parse 的结果）
 */
public class PrinterState {
}
