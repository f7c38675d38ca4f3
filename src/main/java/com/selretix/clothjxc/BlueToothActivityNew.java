/*
 * Shows only devices that are already paired; no discovery scan is run. A tap wraps the chosen
 * device in a BluetoothPrinterDevice and makes it the only entry in PrinterManagement, with status
 * onPrinterConnecting. It then broadcasts that status under the "printTask" action, starts
 * Printer.connect and closes without waiting for the outcome.
 */
package com.selretix.clothjxc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prideza.sdk2.Printer;
import com.prideza.sdk2.model.BluetoothPrinterDevice;
import com.selretix.clothjxc.newprint.BlueToothAdapterNew;
import com.selretix.clothjxc.newprint.BluetoothPrinterManagement;
import com.selretix.clothjxc.newprint.PrinterManagement;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth printers; choosing one registers it, tells the screens it is connecting and
 * connects it, then closes.
 */
public class BlueToothActivityNew extends AppCompatActivity {
    BlueToothAdapterNew blueToothAdapterNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_new);
        getSupportActionBar().hide();
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the list simply stays empty.
        if (bluetoothAdapter != null) {
            devices.addAll(bluetoothAdapter.getBondedDevices());
        }
        RecyclerView rv_bluetooth = findViewById(R.id.rv_bluetooth);
        rv_bluetooth.setLayoutManager(new LinearLayoutManager(this));
        blueToothAdapterNew = new BlueToothAdapterNew(R.layout.item_bluetooth, devices);
        blueToothAdapterNew.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the same list that was handed to the adapter, so it matches the
                // row that was tapped.
                BluetoothDevice device = devices.get(position);
                BluetoothPrinterManagement management = new BluetoothPrinterManagement();
                // Paired devices are not scanned, so no signal strength is known and 0 is passed.
                BluetoothPrinterDevice printerDevice = new BluetoothPrinterDevice(device, 0);
                management.setBluetoothPrinterDevice(printerDevice);
                management.setStatus(BluetoothPrinterManagement.onPrinterConnecting);
                // Clearing first keeps exactly one Bluetooth printer registered, and any earlier
                // choice is dropped.
                PrinterManagement.getInstance().getBluetoothPrinterManagements().clear();
                PrinterManagement.getInstance().addBluetoothPrinterManagement(management);
                Intent intent = new Intent();
                intent.setAction("printTask");
                intent.putExtra("printerStatus", BluetoothPrinterManagement.onPrinterConnecting);
                // The broadcast goes out before connecting, so listening screens switch to the
                // connecting state at once.
                sendBroadcast(intent);
                Printer.connect(printerDevice);
                finish();
            }
        });
        rv_bluetooth.setAdapter(blueToothAdapterNew);
    }
}
