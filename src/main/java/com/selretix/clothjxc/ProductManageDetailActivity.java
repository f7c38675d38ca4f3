/*
 * An Android screen for editing one product style that is already on the server. The product
 * arrives as JSON in the intent, and its values are copied into a StyleEntity that fills the form
 * fields and a picture grid. The user can change the category through another screen, pick a
 * discount from a spinner, and add or remove up to six pictures. Saving checks the required fields
 * and copies the edited values back into the entity. It then sends a multipart request with the
 * new image files and the list of removed server pictures. Only after that request gets a response
 * is the style JSON posted, and the screen then closes.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.selretix.clothjxc.bean.StyleEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.purchase.ProductPictureAdapter;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.utils.GlideEngine;
import com.selretix.clothjxc.utils.MySharePreference;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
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

public class ProductManageDetailActivity extends AppCompatActivity {
    private static final String TAG = "ProductManageDetailActi";
    /**
     * Set at field initialisation and used as the Context for dialogs, adapters, inflation and
     * intents throughout the screen.
     */
    Context mContext=this;
    AppCompatSpinner spn_sale_price;
    Button btn_cancel,btn_save;
    RecyclerView rv_product_pictures;
    ProductPictureAdapter productPictureAdapter;
    /**
     * Pictures currently shown in the grid, both server ones and newly picked local ones; the
     * adapter is built on this same list instance, so every add or remove here must be followed by
     * a notify call on the adapter.
     */
    List<ProductPictureToShow>productPictureToShows=new ArrayList<>();
    /**
     * Snapshot of the pictures that were on the server when the screen opened, never changed
     * afterwards, used when saving to work out which server pictures the user deleted.
     */
    List<ProductPictureToShow>productPictureToShows_in_server=new ArrayList<>();
    TextInputLayout til_cost_price,til_sale_price,til_original_sale_price,
                    til_category,til_bar_code,til_name;
    TextInputEditText tie_cost_price,tie_sale_price,tie_original_sale_price,
                    tie_category,tie_bar_code,tie_name,tie_article_number,tie_article_remark;
    TextView tv_modify_category;
    StatisticsArticleWithSize statisticsArticleWithSize ;
    /**
     * Working copy of the style that the form reads from at start and writes into at save; it is
     * also the body of the final update request.
     */
    StyleEntity styleEntity=new StyleEntity();
    Gson gson= new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage_detail);
        getSupportActionBar().hide();
        // Views must be bound before any init method touches them, and getType must run before
        // initTI and initRV because both read styleEntity and the picture lists it fills.
        findAllView();

        getType();
        initMTB();
        initTI();
        initRV();
        initSPN();
        initBTN();
    }

    private void initMTB() {
        MaterialToolbar mtb=findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getType() {
        Bundle bundle=getIntent().getExtras();
        // The "product" extra is required: if it is missing or not valid JSON, the later getters
        // on statisticsArticleWithSize fail.
        statisticsArticleWithSize =gson.fromJson(bundle.getString("product"), StatisticsArticleWithSize.class);
        styleEntity.setFirstCategory(getIntent().getExtras().getString("first_category"));
        styleEntity.setSecondCategory(getIntent().getExtras().getString("second_category"));

        styleEntity.setStyleId(statisticsArticleWithSize.getStyle_id());
        styleEntity.setStyle_number(statisticsArticleWithSize.getStyle_number());
        styleEntity.setName(statisticsArticleWithSize.getName());
        styleEntity.setCostPrice(statisticsArticleWithSize.getCost_price());
        styleEntity.setSalePrice(statisticsArticleWithSize.getSale_price());
        styleEntity.setOriginalSalePrice(statisticsArticleWithSize.getOriginal_sale_price());
        styleEntity.setArticle_number(statisticsArticleWithSize.getArticle_number());
        styleEntity.setRemark(statisticsArticleWithSize.getRemark());

        // Pictures are copied into a new list only when the product has at least one; otherwise
        // styleEntity keeps whatever pictures value it was created with and the grid starts empty.
        if (statisticsArticleWithSize.getPictures()!=null && statisticsArticleWithSize.getPictures().size()!=0){
            styleEntity.setPictures(new ArrayList<>(statisticsArticleWithSize.getPictures()));
        }
        if (styleEntity.getPictures()!=null && styleEntity.getPictures().size()!=0){
            for (String src:styleEntity.getPictures()) {
                // Each server picture becomes two separate objects, one shown in the grid and a
                // copy kept in the server snapshot, so selection changes in the grid do not touch
                // the snapshot.
                ProductPictureToShow productPictureToShow=new ProductPictureToShow(false,true,src,"",false);
                productPictureToShows_in_server.add(new ProductPictureToShow(productPictureToShow));
                productPictureToShows.add(productPictureToShow);
            }
        }

    }

    private void findAllView() {
        rv_product_pictures=findViewById(R.id.rv_product_picture);

        til_cost_price=findViewById(R.id.til_cost_price);
        tie_cost_price=findViewById(R.id.tie_cost_price);
        til_sale_price=findViewById(R.id.til_sale_price);
        tie_sale_price=findViewById(R.id.tie_sale_price);
        til_original_sale_price=findViewById(R.id.til_original_sale_price);
        tie_original_sale_price=findViewById(R.id.tie_original_sale_price);
        til_category=findViewById(R.id.til_product_category);
        tie_category=findViewById(R.id.tie_product_category);
        til_bar_code=findViewById(R.id.til_product_bar_code);
        tie_bar_code=findViewById(R.id.tie_bar_code);
        til_name=findViewById(R.id.til_product_name);
        tie_name=findViewById(R.id.tie_product_name);
        spn_sale_price=findViewById(R.id.spn_sale_price);
        btn_cancel=findViewById(R.id.btn_cancel);
        btn_save=findViewById(R.id.btn_save);
        tv_modify_category=findViewById(R.id.tv_modify_category);
        tie_article_number=findViewById(R.id.tie_article_number);
        tie_article_remark=findViewById(R.id.tie_article_remark);
    }

    private void initTI() {
        // The category is shown as first-second, for example "Tops-Shirts"; a null part prints as
        // the text null.
        tie_category.setText(styleEntity.getFirstCategory() + "-" +styleEntity.getSecondCategory());

        tie_name.setText(styleEntity.getName());
        // The empty-string prefix turns the price objects into text, so a null price shows as null
        // in the field.
        tie_cost_price.setText(""+styleEntity.getCostPrice());
        tie_sale_price.setText(""+styleEntity.getSalePrice());
        tie_original_sale_price.setText(""+styleEntity.getOriginalSalePrice());
        tie_bar_code.setText(styleEntity.getStyle_number());
        tie_article_number.setText(styleEntity.getArticle_number());
        String remark=TextUtils.isEmpty(styleEntity.getRemark())?"":styleEntity.getRemark();
        tie_article_remark.setText(remark);

        tv_modify_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, ChooseCategoryActivity.class);
                // Request code 100 is what onActivityResult checks to read the chosen category
                // back.
                startActivityForResult(intent,100);
            }
        });

    }

    private void initRV() {
        productPictureAdapter=new ProductPictureAdapter(R.layout.item_product_picture,productPictureToShows,mContext,2);
        productPictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every flag before setting the tapped one, so at most one picture is
                // selected at a time.
                for (ProductPictureToShow productPictureToShow:productPictureToShows){
                    productPictureToShow.setSelected(false);
                }
                productPictureToShows.get(position).setSelected(true);
                productPictureAdapter.notifyDataSetChanged();
            }
        });
        productPictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId()==R.id.iv_delete){
                    // Removing by position from the shared list and calling notifyItemRemoved
                    // keeps the adapter in step; a removed server picture is later reported as
                    // deleted because it is no longer in this list.
                    productPictureToShows.remove(position);
                    productPictureAdapter.notifyItemRemoved(position);
                }
            }
        });
        //添加图片的尾部按钮
        View imageView=LayoutInflater.from(mContext).inflate(R.layout.item_empty_image,null);
        ImageView iv_add=imageView.findViewById(R.id.iv_add);
        // The footer is a single add button after the pictures; tapping it opens the picker when
        // permission is held, otherwise it asks for permission first.
        productPictureAdapter.addFooterView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 选择图片");
                if (checkImagePermission()){
                    choosePicture();
                }else {
                    // When Config.isHuawei is set, a dialog explains why camera and gallery access
                    // are wanted before the system request; otherwise the request is made
                    // directly.
                    if (Config.isHuawei){
                        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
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

        rv_product_pictures.setAdapter(productPictureAdapter);
        // Three columns laid out vertically, so six pictures fill two rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        rv_product_pictures.setLayoutManager(staggeredGridLayoutManager);
    }


    //    安卓13申请权限检测
    private void requestImagePermission() {
        // Android 13 and later use READ_MEDIA_IMAGES with request code 101; older versions use
        // READ_EXTERNAL_STORAGE with code 102.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES},101);
        }else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},102);
        }
    }
    private boolean checkImagePermission() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            return checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)== PackageManager.PERMISSION_GRANTED;
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
        }
        // Below Android 6 permissions are granted at install time, so no runtime check is needed.
        return true;
    }
    private void choosePicture(){
        // At most six pictures in total: with 4 already in the grid count becomes 6 - 4 = 2, and
        // with an empty grid it stays 6.
        int count=6;
        if (productPictureToShows!=null && productPictureToShows.size()!=0){
            count=6-productPictureToShows.size();
        }
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .setMaxSelectNum(count)// 最大图片选择数量
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setCompressEngine(new CompressFileEngine() {  //设置压缩
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source,
                                                OnKeyValueResultCallbackListener call) {
                        // Luban skips files under 100 KB; each result is passed back keyed by its
                        // source, with null as the path when compression fails.
                        Luban.with(context).load(source).ignoreBy(100)
                                .setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        if (call != null) {
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        if (call != null) {
                                            call.onCallback(source, null);
                                        }

                                    }
                                }).launch();
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result!=null && result.size()!=0){
                            for (LocalMedia localMedia:result) {
                                // Rechecks the six-picture limit per item, so extra results beyond
                                // the cap are dropped; new items keep only the compressed local
                                // path, which updatePicture later uploads.
                                if (productPictureToShows.size()<6){
                                    ProductPictureToShow productPictureToShow=new ProductPictureToShow(false,false,"",localMedia.getCompressPath(),false);
                                    productPictureToShows.add(productPictureToShow);
                                }
                            }
                            // The adapter refresh is posted to the main thread because views may
                            // only be touched there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    productPictureAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void initSPN() {
        // labels and decimals are parallel arrays: the spinner position indexes both, so any new
        // discount must be added to both at the same index.
        String []labels={"---原价---","-八五折-","-八折-","-七五折-","-七折-","-五折-"};
        BigDecimal[] decimals={BigDecimal.ONE,BigDecimal.valueOf(0.85),BigDecimal.valueOf(0.8),BigDecimal.valueOf(0.75),BigDecimal.valueOf(0.7),BigDecimal.valueOf(0.5)};
        ArrayAdapter<String > spn_arrayAdapter=new ArrayAdapter<String >(mContext, R.layout.item_one_string,R.id.tv_category,labels);
        spn_sale_price.setAdapter(spn_arrayAdapter);

        spn_sale_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The discount is always applied to styleEntity's sale price, not to the text in
                // the field: with a sale price of 200, choosing position 1 (0.85) gives 170, and
                // choosing 0.8 afterwards gives 160 rather than 136. The entity price changes only
                // at save.
                tie_sale_price.setText(
                        ""+TypeChange.DecimalToString(
                                styleEntity.getSalePrice().multiply(decimals[position])
                        )
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initBTN() {

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style id taken from the loaded product becomes the item_id of the picture
                // request.
                saveData(styleEntity.getStyleId());
            }
        });
    }
    private void saveData(Long item_id){
        String error=checkInput();
        // The first validation message found is shown and nothing is sent; an empty string means
        // all required fields are filled.
        if (!TextUtils.isEmpty(error)){
            DlgWgt.showDialogAlert(mContext,error);
            return;
        }
        // The entity must be updated before the network chain starts, because updateStyleInfo
        // later serialises this same object.
        getInput();

        updatePicture(item_id);

    }

    private String checkInput() {
        // Checks run in order name, category, sale price, cost price, so only the first empty one
        // is reported.
        if (TextUtils.isEmpty(tie_name.getText().toString())){
            return "商品名称不能未空";
        }
        if (TextUtils.isEmpty(tie_category.getText().toString())){
            return "商品分类不能未空";
        }
        if (TextUtils.isEmpty(tie_sale_price.getText().toString())){
            return "商品售价不能未空";
        }
        if (TextUtils.isEmpty(tie_cost_price.getText().toString())){
            return "商品成本价不能未空";
        }

        return "";
    }

    private void getInput() {
        // Only name, sale price, cost price, article number and remark are copied back; the
        // categories are set in onActivityResult, and the other entity fields keep the values
        // loaded in getType.
        styleEntity.setName(tie_name.getText().toString());
        styleEntity.setSalePrice(TypeChange.getDecimal(tie_sale_price.getText().toString()));
        styleEntity.setCostPrice(TypeChange.getDecimal(tie_cost_price.getText().toString()));
        styleEntity.setArticle_number(tie_article_number.getText().toString());
        styleEntity.setRemark(tie_article_remark.getText().toString());
    }

    private void updatePicture(Long item_id){
        String url= Config.baseURL+"/api/product/updatePicture";

        OkHttpClient okHttpClient=new OkHttpClient();

        MultipartBody.Builder  builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        //将图片以formdata的形式添加到builder中
        for (ProductPictureToShow productPictureToShow:productPictureToShows){
            if (!TextUtils.isEmpty(productPictureToShow.getPicture_from_local())){
                String path=productPictureToShow.getPicture_from_local();
                File file=new File(path);
                builder.addFormDataPart("file",path,RequestBody.create(MediaType.parse("image/*"),file));
            }
        }
        //服务器删除的图片
        List<String> deletePictures=new ArrayList<>();
        // A server picture counts as deleted when contains finds no equal element in the grid
        // list, so the result depends on how ProductPictureToShow defines equals.
        for (ProductPictureToShow sft:productPictureToShows_in_server) {
            if (productPictureToShows.contains(sft)==false){
                deletePictures.add(sft.getPicture_from_server());
            }
        }
        // Besides the files, the form carries the style id, the deleted server paths as a JSON
        // array (for example ["a.jpg"]), and a type value of 1; the jwtToken header comes from
        // stored preferences.
        builder.addFormDataPart("item_id", Long.toString(item_id));
        builder.addFormDataPart("deletePictures",gson.toJson(deletePictures));
        builder.addFormDataPart("type","1");
        Request request=new Request.Builder().url(url).addHeader("jwtToken", MySharePreference.getToken()).
                post(builder.build()).build();
        // Callbacks run on an OkHttp background thread; on failure nothing happens and the screen
        // stays open.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: "+styleEntity);
                // The style update is chained here, so it starts after any response to the picture
                // request, whatever its HTTP status.
                updateStyleInfo(styleEntity);
            }
        });

    }

    private void updateStyleInfo(StyleEntity styleEntity){
        String url=Config.baseURL+"/api/product/updateStylePrice";
        // The whole entity, including categories, prices and pictures, is sent as one JSON string
        // in the form field "style".
        FormBody formBody=new FormBody.Builder().add("style",gson.toJson(styleEntity)).build();
        OkHttpClient okHttpClient=new OkHttpClient();
        Request request=new Request.Builder().addHeader("jwtToken",MySharePreference.getToken()).post(formBody).url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The screen closes once any response arrives; the response body is not read.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择分类
        if (requestCode==100 && resultCode==RESULT_OK){
            // The category screen returns JSON under "category" with string values at "first" and
            // "second".
            Bundle bundle=data.getExtras();
            String product=bundle.getString("category");
            Map map=gson.fromJson(product,Map.class);
            String first=(String) map.get("first");
            String second=(String) map.get("second");
            styleEntity.setFirstCategory(first);
            styleEntity.setSecondCategory(second);
            tie_category.setText(first+"-"+second);
            // Choosing a category also replaces the product name with the second-level category,
            // overwriting any name the user typed.
            tie_name.setText(second);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 (the Android 13 media permission) reopens the picker here, and
        // only when that permission appears in the results as granted.
        if (requestCode==101){
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_MEDIA_IMAGES)){
                    int code=grantResults[i];
                    if (code==PackageManager.PERMISSION_GRANTED){
                        //授权了进入
                        choosePicture();
                    }
                }
            }
        }
    }
}
