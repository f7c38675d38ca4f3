/*
 * Mediates between a search/connect screen and the SDK, handing searches to a PrinterFinder.
 * connect shows the busy state, records the device, and registers a listener with Printer before
 * connecting. Only the outcome for that recorded device hides the busy state and reports success
 * or failure to the view. release stops the search and unregisters the listener.
 */
package com.prideza.sdk2;

import android.content.Context;

import com.prideza.sdk2.model.PrinterDevice;

/**
 * 搜索打印机并连接选中的打印机，把连接结果交给界面
 */
public class PrinterSearchPresenter {
    private final PrinterSearchView view;
    private final PrinterFinder finder = new PrinterFinder();
    private PrinterDevice connectingDevice;
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onPrinterConnected(Printer printer) {
            // Compares by reference, so events for other printers, or results arriving after one
            // was handled (connectingDevice is then null), are ignored.
            if (printer.getPrinterDevice() != connectingDevice) return;
            connectingDevice = null;
            view.hideSearching();
            view.handleConnectResult(true);
        }

        @Override
        public void onPrinterConnectFail(Printer printer) {
            if (printer.getPrinterDevice() != connectingDevice) return;
            connectingDevice = null;
            view.hideSearching();
            view.handleConnectResult(false);
        }

        @Override
        public void onPrinterDisconnect(Printer printer) {
        }
    };

    public PrinterSearchPresenter(Context context, PrinterSearchView view) {
        this.view = view;
    }

    public void startSearch(PrinterFinder.SearchPrinterResultListener listener) {
        finder.searchPrinters(listener);
    }

    public void stopSearch() {
        finder.stopSearchDevice();
    }

    public void connect(PrinterDevice device) {
        view.showSearching();
        connectingDevice = device;
        // Registered before Printer.connect is called, so the listener exists before any result
        // can be reported.
        Printer.addConnectionListener(connectionListener);
        Printer.connect(device);
    }

    public void release() {
        stopSearch();
        Printer.removeConnectionListener(connectionListener);
    }
}
