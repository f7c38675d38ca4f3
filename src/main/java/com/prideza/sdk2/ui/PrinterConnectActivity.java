/*
 * Lets the user find a printer and connect to it. Search results arrive through the
 * SearchPrinterResultListener callbacks and are added to a DeviceListAdapter shown in the list.
 * PrinterSearchPresenter runs the search and the connection and reports back through the
 * PrinterSearchView methods. Before any search on Android 6 and later, checkLocationAndSearch
 * requires a location provider to be on and fine-location permission to be granted. Network
 * printers can also be added by hand through a dialog, and the last address entered is kept in
 * shared preferences as the next default.
 */
package com.prideza.sdk2.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prideza.sdk2.AddDeviceDialog;
import com.prideza.sdk2.DeviceListAdapter;
import com.prideza.sdk2.LoadingDialog;
import com.prideza.sdk2.PrinterFinder;
import com.prideza.sdk2.PrinterSearchPresenter;
import com.prideza.sdk2.PrinterSearchView;
import com.prideza.sdk2.R;
import com.prideza.sdk2.model.BluetoothPrinterDevice;
import com.prideza.sdk2.model.DeviceFilter;
import com.prideza.sdk2.model.SerialPortPrinterDevice;
import com.prideza.sdk2.model.UsbAccessoryPrinterDevice;
import com.prideza.sdk2.model.UsbPrinterDevice;
import com.prideza.sdk2.model.WifiPrinterDevice;

public class PrinterConnectActivity extends Activity
    implements AdapterView.OnItemClickListener, PrinterSearchView, PrinterFinder.SearchPrinterResultListener {

  public ListView printerList;

  public ProgressBar searchProgress;
  public ImageView searchIcon;
  public TextView searchText;

  public DeviceListAdapter printerAdapter;
  public LoadingDialog connectingDialog;

  public PrinterSearchPresenter searchPresenter;

  public PrinterConnectActivity() {
    new DeviceFilter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.psdk_activity_printer_connect);

    printerList = (ListView) findViewById(R.id.list_view);
    searchProgress = (ProgressBar)findViewById(R.id.progress_search);
    searchIcon = (ImageView)findViewById(R.id.img_search);
    searchText = (TextView)findViewById(R.id.text_search);

    printerAdapter = new DeviceListAdapter();
    printerList.setAdapter(printerAdapter);
    printerList.setOnItemClickListener(this);

    // Built here so that showSearching and hideSearching can show and dismiss it.
    connectingDialog = new LoadingDialog(PrinterConnectActivity.this, getString(R.string.connecting));


    searchPresenter = new PrinterSearchPresenter(this, this);

    // A search starts as soon as the screen is built, with no tap needed.
    checkLocationAndSearch();
  }

  /**
   * Below Android 6 this goes straight to startSearch. On newer versions it stops at the first
   * check that fails, and no search runs. If there is no LocationManager, both flags stay 0 and
   * the location dialog is shown.
   */
  public final void checkLocationAndSearch() {
    int gps = 0;
    int network = 0;
    LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
    if (locationManager != null) {
      gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
      network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (gps == 0 && network == 0) {
        //没有打开定位功能
        new AlertDialog.Builder(this)
            .setTitle("请打开定位功能")
            .setMessage("安卓6以上需要启用定位功能后才能连接蓝牙")
            .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
              }
            })
            .show();
        // Nothing in this activity restarts the search when the user comes back from the location
        // settings, so they must tap search again.
        return;
      }
      if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        //没有定位权限
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        return;
      }
    }
    searchPresenter.startSearch(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismisses the connecting dialog before the presenter is released, so it is not left showing
    // over a destroyed activity.
    connectingDialog.dismiss();
    searchPresenter.release();
  }

  public void clickSearch(View view) {
    // The progress bar's visibility acts as the searching flag. If it is visible, the tap stops
    // the search. Otherwise the list is cleared and the search runs through the same location
    // checks as onCreate.
    if (searchProgress.getVisibility() == View.VISIBLE) {
      searchProgress.setVisibility(View.GONE);
      searchIcon.setVisibility(View.VISIBLE);
      searchText.setText(R.string.search);
      searchPresenter.stopSearch();
    }else {
      searchProgress.setVisibility(View.VISIBLE);
      searchIcon.setVisibility(View.GONE);
      searchText.setText(R.string.searching);
      printerAdapter.getDevices().clear();
      printerAdapter.notifyDataSetChanged();
      checkLocationAndSearch();

    }
  }

  public void clickBack(View view) {
    searchPresenter.stopSearch();
    finish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults array, as when the request is cancelled, is treated as not granted.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      searchPresenter.startSearch(this);
    }else {
      Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
      searchProgress.setVisibility(View.GONE);
      searchIcon.setVisibility(View.VISIBLE);
      searchText.setText(R.string.search);
    }
  }

  @Override
  public void onSearchBluetoothPrinter(BluetoothPrinterDevice bluetoothPrinterDevice) {
    System.out.println("onSearchBluetoothPrinter");
    // Bluetooth devices with no name, or an empty name, are skipped. USB, serial and network
    // devices below are always added.
    if (!TextUtils.isEmpty(bluetoothPrinterDevice.getBluetoothDevice().getName())) {
      printerAdapter.addDevice(bluetoothPrinterDevice);
    }
  }

  @Override
  public void onSearchUsbPrinter(UsbAccessoryPrinterDevice device) {
    printerAdapter.addDevice(device);
  }

  @Override
  public void onSearchUsbPrinter(UsbPrinterDevice usbPrinterDevice) {
    printerAdapter.addDevice(usbPrinterDevice);
  }

  @Override
  public void onSearchSerialPortPrinter(SerialPortPrinterDevice serialPortPrinterDevice) {

    printerAdapter.addDevice(serialPortPrinterDevice);
  }

  @Override
  public void onSearchNetworkPrinter(WifiPrinterDevice wifiPrinterDevice) {
    printerAdapter.addDevice(wifiPrinterDevice);
  }

  @Override
  public void showSearching() {
    // The same pair of methods controls both the connecting dialog and the search header.
    // hideSearching reverses every step taken here.
    connectingDialog.show();
    searchProgress.setVisibility(View.VISIBLE);
    searchIcon.setVisibility(View.GONE);
    searchText.setText(R.string.searching);
  }

  public void addWifiPrinter(String ip, int port) {
    WifiPrinterDevice wifiPrinterDevice = new WifiPrinterDevice();
    wifiPrinterDevice.setIp(ip);
    wifiPrinterDevice.setPort(port);
    wifiPrinterDevice.setName(ip + ":" + port);

    SharedPreferences sp = getSharedPreferences("printersdk", MODE_PRIVATE);
    sp.edit().putString("wifi_device_ip", ip).apply();
    sp.edit().putInt("wifi_device_port", port).apply();

    printerAdapter.addDevice(wifiPrinterDevice);
    printerAdapter.notifyDataSetChanged();
  }

  @Override
  public void handleConnectResult(boolean isConnected) {
    // A successful connection closes the screen. A failure shows a toast and keeps the list open
    // so the user can try another device.
    if (isConnected) {
      finish();
    }else {
      Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void hideSearching() {
    connectingDialog.dismiss();
    searchProgress.setVisibility(View.GONE);
    searchIcon.setVisibility(View.VISIBLE);
    searchText.setText(R.string.search);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The clicked row position is used directly as the adapter index.
    searchPresenter.connect(printerAdapter.getItem(position));
  }

  @Override
  public void onSearchCompleted() {
    // Puts the header back in its idle state, so clickSearch's next tap starts a new search.
    Toast.makeText(this, R.string.search_completed, Toast.LENGTH_SHORT).show();
    searchProgress.setVisibility(View.GONE);
    searchIcon.setVisibility(View.VISIBLE);
    searchText.setText(R.string.search);
    System.out.println("onSearchCompleted");
  }

  public void clickAdd(View view) {
    SharedPreferences sp = getSharedPreferences("printersdk", MODE_PRIVATE);
    // The first time, the dialog is filled with the fallback address and port. After that it shows
    // the last values saved by addWifiPrinter.
    String defaultIp = sp.getString("wifi_device_ip", "192.168.123.100");
    int defaultPort = sp.getInt("wifi_device_port", 9100);

    new AddDeviceDialog(this, defaultIp, defaultPort).setListener(new AddDeviceDialog.OnAddDeviceListener() {
      @Override
      public void onAddDevice(String ip, int port) {
        addWifiPrinter(ip, port);
      }
    }).show();
  }

}
