package com.prideza.sdk2.model;

/**
 * 打印机搜索的设备过滤条件
 */
public class DeviceFilter {
}
