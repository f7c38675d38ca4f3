/*
 * Holds the app's single pending print job and announces it to observers, with the instance itself
 * as the emitted value: type tells what happened and data holds the bytes. New jobs set type 1 and
 * emit with setValue, so they must be called on the main thread. setStatus changes only the type
 * and uses postValue, so it can be called from any thread.
 */
package com.selretix.clothjxc.newprint;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.Vector;

public class PrinterLiveData extends MutableLiveData<PrinterLiveData> {

    private static PrinterLiveData printerLiveData;
    int type;
    byte[] data;

    private static final String TAG = "PrinterLiveData";

    public static synchronized PrinterLiveData getInstance(){
        if (printerLiveData ==null){
            printerLiveData =  new PrinterLiveData();
        }
        return printerLiveData;
    }

    public synchronized void addPrintTask(Vector<Byte> datas){
        byte[] bytes = new byte[datas.size()];
        for (int i=0; i<datas.size(); i++){
            bytes[i] = datas.get(i);
        }
        type = 1;
        setData(bytes);
        setValue(this);
    }

    public synchronized void addPrintTask(byte[] datas){
        Log.d(TAG, "livedata addPrintTask: ");
        type = 1;
        setData(datas);
        setValue(this);
    }


    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public synchronized void setStatus(int type){
        Log.d(TAG, "setStatus: type");
        this.type = type;
        postValue(this);
    }

    public int getType() {
        return type;
    }
}
