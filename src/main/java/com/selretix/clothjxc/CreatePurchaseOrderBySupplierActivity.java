/*
 * Shows a paged list of supplier orders fetched with the stored jwtToken and turns an order into a
 * purchase order on the server, either from a list row or from a QR code. onCreate builds the
 * toolbar and list, then getData loads the first page and attaches a load-more listener that
 * drives loadMore through the shared currentNumber counter. A QR code comes from the camera
 * scanner via onActivityResult or from a gallery picture decoded with ZXing in choosePicture, and
 * importPurchaseOrder posts its text. When the server reports success, both creation paths open
 * PurchaseOrderCreateActivity and close this screen.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.purchase.PurchaseOrderFromSupplier;
import com.selretix.clothjxc.purchase.PurchaseOrderFromSupplierAdapter;
import com.selretix.clothjxc.utils.GlideEngine;
import com.selretix.clothjxc.utils.MySharePreference;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp enqueue runs each callback on a worker thread, so the callbacks use runOnUiThread before
 * touching the adapter, showing dialogs or starting the next screen.
 */
public class CreatePurchaseOrderBySupplierActivity extends AppCompatActivity {
    Context mContext;
    MaterialToolbar mtb;
    RecyclerView rv_list;
    /**
     * Holds the rows of the first page from getData; loadMore appends its rows through the adapter
     * using a local list instead of this field.
     */
    ArrayList<PurchaseOrderFromSupplier> purchaseOrderFromSuppliers;
    PurchaseOrderFromSupplierAdapter orderFromSupplierAdapter;
    int totalPage = 0;
    /**
     * Page index as reported by the server in pageable.pageNumber; the load-more listener
     * increments it before loadMore sends it as pageNum, and a failed loadMore decrements it so
     * the same page is requested again.
     */
    int currentNumber = 0;
    /**
     * Both flags are copied from the response's last field and are opposites after every response:
     * isLoadMore is true while more pages remain, isLastPage is true once the final page has
     * arrived.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    /**
     * The tag is 23 characters long, the most that older Android releases accept for a log tag.
     */
    private static final String TAG = "CreatePurchaseOrderBySu";
    /**
     * Shared by every response parser so date fields in PurchaseOrderFromSupplier are read with
     * the yyyy-MM-dd HH:mm:ss pattern.
     */
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_purchase_order_by_supplier);
        mContext = this;
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // Order matters: gson, rv_list and the adapter must exist before getData, because its
        // callback parses with gson and hands data and rv_list to the adapter.
        initMtb();
        initRV();
        getData();
    }

    /**
     * Fetches the first page of the list and, only after it arrives, attaches the load-more
     * listener so scrolling cannot ask for a page before currentNumber is seeded from the
     * response.
     */
    void getData() {
        String url = Config.baseURL + "/api/purchaseOrder/sendToMe";
        // The form carries no pageNum, so the server chooses the page; the pageNumber it reports
        // then becomes the starting point for loadMore.
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and reused for logging and
                // parsing.
                String string = response.body().string();
                Log.d(TAG, "onResponse: " + string);
                // An empty body leaves the list empty and attaches no load-more listener, so no
                // further pages can be requested from this screen.
                if (TextUtils.isEmpty(string)) {
                    return;
                }
                JsonParser parser = new JsonParser();
                // The top-level JSON must be an object; content, pageable, totalPages and last are
                // all read from it.
                JsonObject content = (JsonObject) parser.parse(string);

                JsonArray asJsonArray = content.getAsJsonArray("content");
                purchaseOrderFromSuppliers = gson.fromJson(asJsonArray.toString(), new TypeToken<List<PurchaseOrderFromSupplier>>() {
                }.getType());
                JsonObject pageable = content.getAsJsonObject("pageable");
                totalPage = content.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();

                // setNewData replaces whatever the adapter held with this first page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderFromSupplierAdapter.setNewData(purchaseOrderFromSuppliers);
                    }
                });
                // Example: with totalPages 3 and pageNumber 0, last is false, so isLoadMore
                // becomes true and isLastPage false.
                isLoadMore = !content.get("last").getAsBoolean();
                isLastPage = content.get("last").getAsBoolean();

                // Each scroll to the end bumps the page before requesting it; from pageNumber 0
                // the first request asks for pageNum 1.
                orderFromSupplierAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, rv_list);

            }
        });
    }

    /**
     * Requests the page held in currentNumber and appends its rows, then tells the adapter whether
     * more pages can follow.
     */
    void loadMore() {
        Log.d(TAG, "loadMore: " + currentNumber);
        String url = Config.baseURL + "/api/purchaseOrder/sendToMe";
        FormBody formBody = new FormBody.Builder()
                .add("pageNum", currentNumber + "")
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoing the increment keeps currentNumber on the last page actually
                        // loaded, so the next retry asks for the same page; loadMoreFail lets the
                        // adapter offer that retry.
                        currentNumber--;
                        orderFromSupplierAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.d(TAG, "onResponse: loadmore" + string);
                // Unlike getData, an empty body is not checked here and goes straight to the
                // parser.
                JsonParser parser = new JsonParser();
                JsonObject content = (JsonObject) parser.parse(string);

                JsonArray asJsonArray = content.getAsJsonArray("content");
                totalPage = content.get("totalPages").getAsInt();
                JsonObject pageable = content.getAsJsonObject("pageable");
                // The server's page number overwrites the locally incremented one, keeping both in
                // step even if the server returned a different page.
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !content.get("last").getAsBoolean();
                isLastPage = content.get("last").getAsBoolean();
                List<PurchaseOrderFromSupplier> purchaseOrderFromSuppliers = gson.fromJson(asJsonArray.toString(), new TypeToken<List<PurchaseOrderFromSupplier>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore) {
                            isLoadMore = false;
                            orderFromSupplierAdapter.addData(purchaseOrderFromSuppliers);
                        } else {
                            //追加数据
                            orderFromSupplierAdapter.addData(purchaseOrderFromSuppliers);
                        }
                        // Example: with totalPages 3, the response for pageNum 2 has last true, so
                        // loadMoreEnd stops further requests; for pageNum 1 loadMoreComplete
                        // re-arms the listener.
                        if (isLastPage) {
                            orderFromSupplierAdapter.loadMoreEnd(true);
                        } else {
                            orderFromSupplierAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    private void initRV() {
        rv_list = findViewById(R.id.rv_list);
        // The adapter starts with no data; rows arrive only when getData's response is applied.
        orderFromSupplierAdapter = new PurchaseOrderFromSupplierAdapter(R.layout.item_purchase_order_supplier, null);
        rv_list.setAdapter(orderFromSupplierAdapter);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        orderFromSupplierAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which holds the first page plus
                // every appended page.
                PurchaseOrderFromSupplier item = (PurchaseOrderFromSupplier) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_vendor_phone:
                        //拨打供应商电话
                        Intent intent = new Intent();
                        //指定 intent的action动作为 ACTION_DIAL 动作
                        intent.setAction(Intent.ACTION_DIAL);
                        //指定下一步要显示到拨号界面的数据(电话号码)
                        intent.setData(Uri.parse("tel:" + item.getSupplierPhone()));
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed and the user still places the call.
                        mContext.startActivity(intent);
                        break;
                    case R.id.btn_generate_purchase_order:
                        //生成进货单
                        generatePurchaseOrder(item);
                        break;
                }
            }
        });
    }

    /**
     * Asks the server to build a purchase order from the row's delivery id and, on success or when
     * one already exists, opens it in PurchaseOrderCreateActivity.
     */
    private void generatePurchaseOrder(PurchaseOrderFromSupplier item) {
        Log.d(TAG, "generatePurchaseOrder: 生成进货单");
        String url = Config.baseURL + "/api/purchaseOrder/createBySendToMe";
        FormBody formBody = new FormBody.Builder()
                .add("SaleOrderId", item.getDeliveryId().toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                // The reply is read as a flat map, and result must hold text that parses as an
                // integer, or parseInt throws on the worker thread before anything is shown.
                Map<String, String> map = gson.fromJson(json, Map.class);
                int result = Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 0 means a new order was created and 1 means one already exists for this
                        // delivery; any other value leaves the screen unchanged.
                        if (result == 0) {
                            Intent intent = new Intent(mContext, PurchaseOrderCreateActivity.class);
                            Bundle bundle = new Bundle();
                            // The server's browsePurchaseOrder string is passed on unchanged, with
                            // isNewCreated false, for the next screen to read.
                            bundle.putString("browsePurchaseOrder", map.get("browsePurchaseOrder"));
                            bundle.putBoolean("isNewCreated", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes this screen, so Back from the purchase order
                            // returns to the screen that opened this one.
                            finish();
                        } else if (result == 1) {
                            //该发货单已生成过进货单，询问是否打开
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("生成进货单错误");
                            builder.setMessage("该发货单已经生成进货单，是否打开进货单？");
                            builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, PurchaseOrderCreateActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("browsePurchaseOrder", map.get("browsePurchaseOrder"));
                                    bundle.putBoolean("isNewCreated", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Sets up the toolbar as the only app bar, with Back closing the screen and two menu actions:
     * picking a picture and scanning a code.
     */
    private void initMtb() {
        mtb = findViewById(R.id.mtb);
        // The theme's own action bar is hidden so only the MaterialToolbar from the layout is
        // shown.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mtb.inflateMenu(R.menu.menu_scan_and_picture);
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.picture:
                        // With permission already granted the gallery opens at once; otherwise the
                        // permission is requested and the user must tap the item again after
                        // granting.
                        if (checkImagePermission()) {
                            choosePicture();
                        } else {
                            // When Config.isHuawei is true, an explanation dialog is shown first
                            // and the system request runs only if the user taps its positive
                            // button.
                            if (Config.isHuawei) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("申请相机权限和图库权限");
                                builder.setMessage("申请相机权限和图库权限用于上传商品图片");
                                builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestImagePermission();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                builder.show();
                            } else {
                                requestImagePermission();
                            }
                        }

                        break;
                    case R.id.scan:
                        //扫描发货单上的二维码
                        Log.d(TAG, "onMenuItemClick: 扫描发货单上的二维码");
                        // A granted camera permission starts the scanner directly; otherwise
                        // request code 100 is used, and onRequestPermissionsResult starts the
                        // scanner once the grant arrives.
                        if (checkCameraPermission()) {
                            start_scan();
                        } else {
                            if (Config.isHuawei) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("申请相机权限");
                                builder.setMessage("申请相机权限用户扫码和对商品进行拍照");
                                builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        }
                        break;

                }
                // Returning false reports the click as not consumed; the actions above have
                // already run.
                return false;
            }
        });
    }

    /**
     * Reports whether the camera may be used: on Android 6.0 and later it asks the system, and
     * below that it returns true.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = checkSelfPermission(Manifest.permission.CAMERA);
            if (i == PackageManager.PERMISSION_GRANTED) {
                //已经授予了相机权限
                return true;
            } else {
                //没有相机权限，需要向用户申请权限
                return false;
            }
        } else {
            //Android6.0以下版本，不主动申请危险权限，直接认为有权限
            return true;
        }
    }

    /**
     * Chooses the permission by API level: READ_MEDIA_IMAGES from Android 13,
     * READ_EXTERNAL_STORAGE from 6.0 to 12, and no check below 6.0.
     */
    private boolean checkImagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "checkImagePermission: 新权限");
            int i = checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES);
            if (i == PackageManager.PERMISSION_GRANTED) {
                return true;
            }else {
                return false;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "checkImagePermission: 旧权限");
            int i = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (i == PackageManager.PERMISSION_GRANTED) {
                return true;
            }else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Must follow the same API split as checkImagePermission so the permission asked for is the
     * one later checked; codes 101 and 102 are not handled in onRequestPermissionsResult.
     */
    private void requestImagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        }
    }

    /**
     * Lets the user pick one image, decodes a QR code from its pixels with ZXing and, if text is
     * found, imports it with importPurchaseOrder.
     */
    private void choosePicture() {
        // 进入相册
        PictureSelector.create(mContext)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .isPreviewFullScreenMode(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // A cancelled or empty selection ends here without any message.
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        Log.d(TAG, "onResult: " + result.get(0).getPath());
                        // The real path is decoded because BitmapFactory needs a file system path;
                        // a file it cannot read yields null and the 图片错误 alert.
                        Bitmap bitmap = BitmapFactory.decodeFile(result.get(0).getRealPath());
                        if (bitmap == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "图片错误");
                                }
                            });
                            return;
                        }
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        Log.d(TAG, "onResult: " + bitmapWidth + "  " + bitmapHeight);
                        // One int per pixel in row order; a 1080 by 1920 image needs 2,073,600
                        // entries, copied with a stride equal to the width.
                        int[] pixels = new int[bitmapHeight * bitmapWidth];
                        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                        // RGBLuminanceSource turns the colour pixels into brightness, and
                        // GlobalHistogramBinarizer then splits them into black and white for the
                        // QR reader.
                        RGBLuminanceSource source = new RGBLuminanceSource(bitmapWidth, bitmapHeight, pixels);
                        //转换为二进制图片
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                        //开始解码--Result
                        try {
                            // QRCodeReader expects a single QR code and throws one of the three
                            // caught exceptions when it cannot return one.
                            Result decode = new QRCodeReader().decode(binaryBitmap);
                            Log.d(TAG, "onResult: "+decode);
                            String picData = decode.getText();
                            // Decoded but empty text is treated as a wrong code and is not sent to
                            // the server.
                            if (TextUtils.isEmpty(picData)) {
                                DlgWgt.showDialogAlert(mContext, "上传的二维码错误");
                            } else {
                                importPurchaseOrder(picData);
                            }
                        } catch (NotFoundException e) {
                            // The three alerts differ only by their trailing digit: 1 means no QR
                            // code was found, 2 a checksum failure, 3 a format error.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "图片错误1");
                                }
                            });
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "图片错误2");
                                }
                            });
                        } catch (FormatException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "图片错误3");
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Handles only request code 100, the camera request; results for the image codes 101 and 102
     * pass through without action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Each returned permission is checked by name, so its grant result is read from the
            // same index.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //认为授予了相机权限
                    //启动相机 完成扫码
                    start_scan();
                }
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //没有授予相机权限
                    DlgWgt.showDialogAlert(CreatePurchaseOrderBySupplierActivity.this, "扫描功能由于缺少权限无法使用！");
                }
            }
        }
    }

    /**
     * Opens ScanCodeActivity with scanning style 1001 and no sound; the scanned text comes back
     * through onActivityResult.
     */
    private void start_scan() {
        ScanCodeConfig config = ScanCodeConfig.create(this);
        //扫描的样式
        config.setStyle(1001)
                //扫码后是否有声音
                .setPlayAudio(false)
                .buidler().start(ScanCodeActivity.class);
    }

    //接收startForResult返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //16 为扫码界面的请求码
        if (requestCode == 16) {
            // Only a successful result with non-null extras reaches importPurchaseOrder; the text
            // is read from the code extra, which can still be null.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle=data.getExtras();
                    if (bundle != null) {
                        String code =bundle.getString("code");
                        importPurchaseOrder(code);
                    }
                }
            }
        }
    }

    /**
     * Posts scanned or decoded QR text to the server to create a purchase order and opens it,
     * offers to open an existing one, or shows the server's message.
     */
    private void importPurchaseOrder(String code) {
        String url = Config.baseURL + "/api/purchaseOrder/createByWholesaleOrder";
        FormBody formBody = new FormBody.Builder()
                .add("encryptWholesaleOrder", code)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .addHeader("jwtToken", MySharePreference.getToken())
                .url(url)
                .build();
        // Shares its reply handling with generatePurchaseOrder, but also handles result 2.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                // As in generatePurchaseOrder, result must hold integer text or parseInt throws
                // before any dialog is shown.
                Map<String, String> map = gson.fromJson(json, Map.class);
                int result = Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 0 means a new order was created, 1 that one already exists for this
                        // shipment, and 2 a server-side error; other values change nothing.
                        if (result == 0) {
                            Intent intent = new Intent(mContext, PurchaseOrderCreateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("browsePurchaseOrder", map.get("browsePurchaseOrder"));
                            bundle.putBoolean("isNewCreated", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else if (result == 1) {
                            //该发货单已生成过进货单，询问是否打开
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("生成进货单错误");
                            builder.setMessage("该发货单已经生成进货单，是否打开进货单？");
                            builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, PurchaseOrderCreateActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("browsePurchaseOrder", map.get("browsePurchaseOrder"));
                                    bundle.putBoolean("isNewCreated", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else if (result == 2) {
                            // For result 2 the server's msg text is shown as it stands.
                            DlgWgt.showDialogAlert(mContext, map.get("msg"));
                        }
                    }
                });
            }
        });
    }
}
