/*
 * Shows a list of printer devices, one text row each, labelled by connection kind followed by the
 * printer name. addDevice appends to the shared devices list and asks the list view to redraw, and
 * getView picks each row's label from the connect_method string array by the device's concrete
 * class.
 */
package com.prideza.sdk2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prideza.sdk2.model.BluetoothPrinterDevice;
import com.prideza.sdk2.model.PrinterDevice;
import com.prideza.sdk2.model.SerialPortPrinterDevice;
import com.prideza.sdk2.model.UsbAccessoryPrinterDevice;
import com.prideza.sdk2.model.UsbPrinterDevice;
import com.prideza.sdk2.model.WifiPrinterDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Public and returned by getDevices, so callers can change it directly; such changes are not
     * shown until notifyDataSetChanged is called.
     */
    public List<PrinterDevice> devices = new ArrayList<PrinterDevice>();

    @Override
    public PrinterDevice getItem(int position) {
        return devices.get(position);
    }

    public List<PrinterDevice> getDevices() {
        return devices;
    }

    public void addDevice(PrinterDevice device) {
        this.devices.add(device);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes if items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView textView;

        // A recycled row carries its TextView in its tag, which saves the findViewById lookup each
        // time a row is bound.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.psdk_widget_text_item, parent, false);
            textView = (TextView) view.findViewById(R.id.text);
            view.setTag(textView);
        } else {
            textView = (TextView) view.getTag();
        }

        // Labels are taken by index: Bluetooth 0, USB and USB accessory 1, serial port 2, Wi-Fi 3.
        // For example, a WifiPrinterDevice named P1 shows connect_methods[3] followed by ":P1".
        String[] connect_methods = parent.getContext().getResources().getStringArray(R.array.connect_method);

        // A device of any other class keeps this empty text.
        String textContent = "";
        PrinterDevice item = getItem(position);

        if (item instanceof WifiPrinterDevice) {
            textContent = connect_methods[3] + ":" + item.getPrinterName() ;
        } else if (item instanceof BluetoothPrinterDevice) {
            textContent = connect_methods[0] + ":" + item.getPrinterName();
        } else if (item instanceof UsbPrinterDevice || item instanceof UsbAccessoryPrinterDevice) {
            textContent = connect_methods[1] + ":" + item.getPrinterName();
        } else if (item instanceof SerialPortPrinterDevice) {
            textContent = connect_methods[2] + ":" + item.getPrinterName();
        }

        textView.setText(textContent);

        return view;
    }
}
