/*
 * Gives a screen's ViewModel access to the shared PrinterLiveData singleton, so every instance
 * observes the same print job.
 */
package com.selretix.clothjxc.newprint;

import androidx.lifecycle.ViewModel;

public class PrinterViewModel extends ViewModel {

    private PrinterLiveData printerLiveData;

    public PrinterViewModel() {
        this.printerLiveData = PrinterLiveData.getInstance();
    }

    public PrinterLiveData getPrinterLiveData() {
        return printerLiveData;
    }
}
