/*
 * Implements the picture library's CompressFileEngine. It keeps the Context and Uri list it is
 * built with. onStartCompress, which receives its own context, source list and result callback
 * from the library, only writes a debug log.
 */
package com.selretix.clothjxc.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.util.ArrayList;

public class LuBanEngine implements CompressFileEngine {
    private static final String TAG = "LuBanEngine";
    Context context;
    ArrayList<Uri> uris;
    public LuBanEngine(Context context, ArrayList<Uri> uris){
        this.context = context;
        this.uris = uris;
    }
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        Log.d(TAG, "onStartCompress: ");
    }

}
