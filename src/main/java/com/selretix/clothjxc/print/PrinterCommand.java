/*
 * Lists three printer command modes: ESC, TSC and CPCL.
 */
package com.selretix.clothjxc.print;

public enum  PrinterCommand {
        ESC,TSC,CPCL
}
