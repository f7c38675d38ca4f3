/*
 * Holds one ZPL file reference as a memory device, a name and a file type, set once by the
 * constructor and only read through getters. toString joins them as device:name.type.
 */
package com.prideza.sdk2.command.zpl;

/**
 * ZPL File
 */
public class ZFile {

  public MemoryDevice getMemoryDevice() {
    return memoryDevice;
  }

  public String getName() {
    return name;
  }

  public ZFileType getType() {
    return type;
  }

  private MemoryDevice memoryDevice;

  private String name;

  public ZFile(MemoryDevice memoryDevice, String name, ZFileType type) {
    this.memoryDevice = memoryDevice;
    this.name = name;
    this.type = type;
  }

  private ZFileType type;

  @Override
  public String toString() {
    // Each part is rendered by its own toString, so a null device or type throws
    // NullPointerException here.
    return memoryDevice.toString() + ":" + name + "." + type.toString();
  }
}
