/*
 * Holds a single package-visible EscCommand reference and defines no behaviour.
 */
package com.selretix.clothjxc.print;

import com.printer.command.EscCommand;

public class RetailPrintTemplate {
    EscCommand escCommand;
}
