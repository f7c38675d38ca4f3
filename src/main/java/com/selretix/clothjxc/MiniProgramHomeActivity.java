/*
 * Runs the shop's mini-program home screen: it shows a QR code built from the account id, loads
 * the shop introduction and up to six shop pictures from the server, and lets the user edit the
 * text, add or delete pictures and upload the changes. onCreate binds views and wires buttons,
 * then getData posts to getIntroduce. Its callback fills two lists: accountPictures, the shown
 * list, and accountPictureToShows_in_server, a snapshot of what the server holds. It then builds
 * the grid on the UI thread. choosePicture appends compressed local picks, and updatePicture sends
 * new local files plus the server pictures missing from the shown list, then clears both lists and
 * calls getData to reload. Network callbacks run on OkHttp threads and touch views only through
 * runOnUiThread.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.purchase.ProductPictureAdapter;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.utils.GlideEngine;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.ZxingUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

public class MiniProgramHomeActivity extends AppCompatActivity {
    private static final String TAG = "MiniProgramHomeActivity";
    MaterialToolbar mtb;
    ImageView iv_qr_code;
    Button btn_commit_introduce;
    EditText et_introduce;
    RecyclerView rv_account_picture;
    Context mContext;
    /**
     * Backs the picture grid and mixes server pictures (URL set, local path empty) with local
     * picks (compressed path set); choosePicture keeps it at six entries at most.
     */
    ArrayList<ProductPictureToShow> accountPictures = new ArrayList<>();
    /**
     * Shared by updatePicture's callback; the other callbacks build their own Gson.
     */
    Gson gson = new Gson();
    /**
     * Server pictures as last loaded by getData; updatePicture compares it with accountPictures to
     * find the pictures the user removed.
     */
    ArrayList<ProductPictureToShow> accountPictureToShows_in_server = new ArrayList<>();
    /**
     * Stays null until initRV runs, which happens only after a successful getData or after the
     * first picture pick.
     */
    ProductPictureAdapter accountPictureAdapter; //店铺图片的adapter
    Button btn_choose_picture;
    Button btn_commit_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_program_home);
        mContext = this;
        // Must run first, because every later step dereferences the view fields it assigns.
        findAllView();
        initMtb();
        setQRCode();
        setBtn();
        intBtn();

        // Loads the introduction and pictures last, after the views and buttons are ready for the
        // callback to fill.
        getData();
    }

    /**
     * Posts an empty form with the token header and expects a JSON map with "result", "introduce"
     * and "accountPictures".
     */
    private void getData() {
        String url = Config.baseURL+"/api/account/getIntroduce";
        FormBody formBody = new FormBody.Builder()
                .build();
        new OkHttpClient().newCall(new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for logging and
                // parsing.
                String responseString = response.body().string();
                Log.d(TAG, "onResponse: "+responseString);
                Gson gson = new Gson();
                if (!TextUtils.isEmpty(responseString)){
                    // Gson turns the JSON into a raw Map, so every value used below is cast to
                    // String; the server must send result as a string such as "0".
                    Map map = gson.fromJson(responseString,Map.class);
                    int result = Integer.parseInt((String) map.get("result"));
                    // "accountPictures" holds a JSON array encoded inside a string, so it is
                    // parsed a second time into a list of URLs; a missing value gives null and
                    // skips the loop.
                    ArrayList<String> oldaccountPictures = gson.fromJson((String) map.get("accountPictures"),new TypeToken<ArrayList<String>>(){}.getType());
                    if (oldaccountPictures!=null&&oldaccountPictures.size()!=0){
                        for (String pictureUrl : oldaccountPictures){
                            // Puts the URL in the server slot and leaves the local path empty, so
                            // updatePicture never uploads this entry again.
                            ProductPictureToShow productPictureToShow = new ProductPictureToShow(false,true,pictureUrl,"",false);
                            // The snapshot receives an object made by the copy constructor, while
                            // the shown list keeps the original.
                            accountPictureToShows_in_server.add(new ProductPictureToShow(productPictureToShow));
                            accountPictures.add(productPictureToShow);
                        }

                        Log.d(TAG, "onResponse: "+accountPictures);
                    }

                    //初始化介绍
                    if (result==0){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may be touched only on the main thread, which is why this
                                // block is posted with runOnUiThread.
                                et_introduce.setText((String) map.get("introduce"));

                                if (accountPictures == null) {
                                    accountPictures = new ArrayList<>();
                                }
                                //初始化图片列表
                                initRV();
                            }
                        });
                    }

                }
            }
        });

    }

    private void findAllView() {
        mtb = findViewById(R.id.mtb);
        iv_qr_code = findViewById(R.id.iv_account_qr_code);
        btn_commit_introduce = findViewById(R.id.btn_commit_introduce);
        et_introduce = findViewById(R.id.et_introduce);
        rv_account_picture = findViewById(R.id.rv_account_picture);
        btn_choose_picture = findViewById(R.id.btn_choose_picture);
        btn_commit_picture = findViewById(R.id.btn_commit);
    }

    private void initMtb() {
        // The MaterialToolbar from the layout serves as the title bar, so the default action bar
        // is hidden.
        getSupportActionBar().hide();
        //导航图标的点击事件
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon closes the screen.
                finish();
            }
        });
    }

    /**
     * 初始化RV
     */
    private void initRV() {
        // Wires single selection and the delete icon to accountPictures, which the adapter reads
        // directly, so list changes must be followed by a notify call.
        Log.d(TAG, "initRV: "+accountPictures);
        accountPictureAdapter = new ProductPictureAdapter(R.layout.item_product_picture,accountPictures,mContext,1);
        accountPictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every flag before setting the tapped one keeps at most one picture
                // selected.
                for (ProductPictureToShow productPictureToShow:accountPictures){
                    productPictureToShow.setSelected(false);
                }
                accountPictures.get(position).setSelected(true);
                accountPictureAdapter.notifyDataSetChanged();
            }
        });
        accountPictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_delete){
                    // Removes the picture only from the shown list; the server copy is deleted
                    // later, when updatePicture finds it missing from this list.
                    accountPictures.remove(position);
                    accountPictureAdapter.notifyItemRemoved(position);
                    return;
                }
            }
        });

        rv_account_picture.setAdapter(accountPictureAdapter);
        //设置布局管理器为3
        StaggeredGridLayoutManager layoutManager1 = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        rv_account_picture.setLayoutManager(layoutManager1);
    }

    private void intBtn() {
        btn_choose_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker right away when the read permission is already held.
                if (checkImagePermission()) {
                    choosePicture();
                } else {
                    // With this Config flag set, a dialog explains why the permission is needed
                    // before the system prompt appears; otherwise the prompt is requested
                    // directly.
                    if (Config.isHuawei){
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
                    }else {
                        requestImagePermission();
                    }
                }

            }
        });
    }

    /**
     * 选择照片
     */
    private void choosePicture() {
        // Limits the picker to the free slots, e.g. with 4 pictures shown, 6 - 4 = 2 more may be
        // picked; with none, all 6.
        int maxSelectCount;
        if (accountPictures != null && accountPictures.size() != 0) {
            maxSelectCount = 6 - accountPictures.size();
        } else {
            maxSelectCount = 6;
        }

        PictureSelector.create(mContext)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(maxSelectCount)
                .setImageEngine(GlideEngine.createGlideEngine())
                .isPreviewFullScreenMode(false)
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        // Luban leaves files under 100 KB uncompressed (ignoreBy is in KB) and
                        // reports each result to the picker through call.
                        Luban.with(context)
                                .load(source)
                                .ignoreBy(100)
                                .setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        if (call != null) {
                                            Log.d(TAG, "onSuccess: 不压缩");
                                            // Maps the source to the compressed file path, which
                                            // the picker then returns as
                                            // LocalMedia.getCompressPath().
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        if (call != null) {
                                            // On failure the compressed path is null, so
                                            // updatePicture's isEmpty check skips that picture
                                            // when uploading.
                                            call.onCallback(source, null);
                                        }
                                    }
                                }).launch();
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        //更新照片图层
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        for (LocalMedia localMedia : result) {

                            // Checks the six-picture cap again per item, so the list never grows
                            // past six even if more items come back.
                            if (accountPictures.size() < 6) {
                                Log.d(TAG, "onResult: "+localMedia.getCompressPath());
                                accountPictures.add(new ProductPictureToShow(false, false, "", localMedia.getCompressPath(), false));
                            }

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "run: "+accountPictures);
                                // The adapter is still null when getData has not finished or
                                // returned a non-zero result, so the grid is built here instead.
                                if (accountPictureAdapter == null) {
                                    initRV();
                                } else {
                                    accountPictureAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 检查照片的权限，这里新老分开写
     *
     * @return boolean
     */
    private boolean checkImagePermission() {
        // API 33 and up reads images through READ_MEDIA_IMAGES; API 23 to 32 uses
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) { // 版本号是android 13
            Log.d(TAG, "checkImagePermission: 新权限");
            //是安卓13
            boolean isReadImagePermissionGranted = checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            return isReadImagePermissionGranted;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "checkImagePermission: 旧权限");
            boolean isReadStorageGranted = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            return isReadStorageGranted;
        }
        // Below API 23 permissions are granted at install time, so the check passes.
        return true;
    }

    /**
     * 申请照片权限
     */
    private void requestImagePermission() {
        // Asks for the same permission that checkImagePermission tests on this API level; request
        // codes 101 and 102 tell the two cases apart.
        if (Build.VERSION.SDK_INT >= 33) {
            //是安卓13
            requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101);
        } else {
            // Runs only when checkImagePermission returned false, which never happens below API
            // 23, where requestPermissions does not exist.
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        }
    }

    /**
     * Uses the account id cached in the AllUserPermissionItem singleton; when it is empty, the id
     * is fetched first and the singleton is filled before the QR code is drawn.
     */
    private void setQRCode() {
        String account_id = AllUserPermissionItem.getInstance().getAccount_id();
        if (TextUtils.isEmpty(account_id)) {
            Log.d(TAG, "setQRCode: 重新获取账号信息");
            String url = Config.baseURL + "/api/user/permissionbytoken";

            // The token is sent both as a form field and as a header for this endpoint.
            FormBody formBody = new FormBody.Builder()
                    .add("jwtToken", MySharePreference.getToken())
                    .build();

            new OkHttpClient().newCall(new Request.Builder()
                    .post(formBody)
                    .url(url)
                    .addHeader("jwtToken", MySharePreference.getToken())
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Gson gson = new Gson();
                    String responseString = response.body().string();
                    Log.d(TAG, "onResponse: " + responseString);
                    Map map = gson.fromJson(responseString, Map.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Writes the singleton on the UI thread, so later reads on that thread
                            // see the refreshed account data.
                            AllUserPermissionItem.getInstance().setAccount_id((String) map.get("account_id"));
                            AllUserPermissionItem.getInstance().setAccount_name((String) map.get("account_name"));
                            // account_type arrives as a string and is parsed to int before it is
                            // stored.
                            AllUserPermissionItem.getInstance().setAccount_type(Integer.parseInt((String) map.get("account_type")));
                            // Builds the same shop link as the cached branch, with the fetched id,
                            // fixed type 1 and style_id 251.
                            String url = "https://www.shop-server.example:8043/api/miniprogram/shopAccount?type=1&id=" + (String) map.get("account_id")+"&style_id=251";
                            Log.d(TAG, "setQRCode: " + url);
                            // Renders the link as a QR bitmap 300 pixels on a side.
                            Bitmap bitmap = ZxingUtils.createQRCode(url, 300);
                            iv_qr_code.setImageBitmap(bitmap);
                            iv_qr_code.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "onClick: " + "点击会员卡二维码");
                                    // Tapping the code opens QRCodeActivity, which gets the link
                                    // and a title through the extras.
                                    Intent intent = new Intent(mContext, QRCodeActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);
                                    bundle.putString("title", "会员卡二维码");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }
            });

        } else {
            // The id is already cached, so the QR code is built at once without a request.
            String url = "https://www.shop-server.example:8043/api/miniprogram/shopAccount?type=1&id=" + account_id+"&style_id=251";
            Log.d(TAG, "setQRCode: " + url);
            Bitmap bitmap = ZxingUtils.createQRCode(url, 300);
            iv_qr_code.setImageBitmap(bitmap);
            iv_qr_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: " + "点击会员卡二维码");
                    Intent intent = new Intent(mContext, QRCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "会员卡二维码");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Connects the two submit buttons to their upload methods.
     */
    private void setBtn() {
        //提交介绍
        btn_commit_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIntroduce();
            }
        });

        //提交图片
        btn_commit_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePicture();
            }
        });
    }

    /**
     * 更新图片
     */
    private void updatePicture() {
        // Sends one multipart form with a "file" part for each local picture, a "deletePictures"
        // JSON array and type "1". Example: the server had A and B, the user deleted B and picked
        // x, so the form holds file x and deletePictures ["B"].
        String url = Config.baseURL+"/api/account/updatePicture";

        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //放入本地图片
        for (ProductPictureToShow productPictureToShow:accountPictures){
            // Only entries with a local path are uploaded; server pictures and failed compressions
            // have an empty or null path and are skipped.
            if (!TextUtils.isEmpty(productPictureToShow.getPicture_from_local())){
                String filePath = productPictureToShow.getPicture_from_local();
                File file = new File(filePath);
                // The full local path is sent as the part's file name.
                multipartBodyBuilder.addFormDataPart("file",filePath, RequestBody.create(MediaType.parse("image/*"),file));
            }
        }

        ArrayList<String> deletePictures = new ArrayList<>();
        //放入需要删除的图片
        for (ProductPictureToShow productPictureToShow:accountPictureToShows_in_server){
            // contains compares with ProductPictureToShow.equals, so a snapshot entry counts as
            // kept only when that equals matches an entry still in the shown list.
            if (!accountPictures.contains(productPictureToShow)){
                deletePictures.add(productPictureToShow.getPicture_from_server());
            }
        }
        // Sent even when empty, as "[]".
        multipartBodyBuilder.addFormDataPart("deletePictures",gson.toJson(deletePictures));
        multipartBodyBuilder.addFormDataPart("type","1");
        client.newCall(new Request.Builder()
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .post(multipartBodyBuilder.build())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                Map map = gson.fromJson(responseString,Map.class);
                Integer result = Integer.valueOf(Integer.parseInt((String) map.get("result")));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the server's message whatever the result.
                        DlgWgt.showDialogAlert(mContext,(String)map.get("msg"));
                        if (result == 0) {
                            // Both lists are emptied before getData, because getData appends to
                            // them and would otherwise duplicate every picture.
                            accountPictures.clear();
                            accountPictureToShows_in_server.clear();
                            if (accountPictureAdapter != null) {
                                accountPictureAdapter.notifyDataSetChanged();
                            }
                            getData();
                        }
                    }
                });
            }
        });

    }

    /**
     * 更新介绍
     */
    private void updateIntroduce() {
        // Blank text is refused with a toast before any request is sent.
        String introduce = et_introduce.getText().toString();
        if (TextUtils.isEmpty(introduce)){
            Toast.makeText(this, "店铺介绍不能为空，请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = Config.baseURL+"/api/account/updateIntroduce";
        FormBody formBody = new FormBody.Builder()
                .add("introduce",introduce)
                .build();
        new OkHttpClient().newCall(new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                Log.d(TAG, "onResponse: "+responseString);
                Gson gson = new Gson();
                Map map = gson.fromJson(responseString,Map.class);

                int result = Integer.parseInt((String) map.get("result"));
                // A dialog appears only when result is 0; other results show nothing.
                if (result==0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(MiniProgramHomeActivity.this,"更新店铺介绍成功！");

                        }
                    });

                }
            }
        });

    }

}
