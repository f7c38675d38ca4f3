/*
 * ViewModel exposing the same PrinterStateLiveData singleton the receiver updates.
 */
package com.selretix.clothjxc.print;

import androidx.lifecycle.ViewModel;

public class PrinterStateViewModel extends ViewModel {
    PrinterStateLiveData printerStateLiveData=PrinterStateLiveData.getInstance();
}
