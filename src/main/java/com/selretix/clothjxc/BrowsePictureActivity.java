/*
 * Shows a swipeable image banner of the picture URLs passed as a JSON string array in the "urls"
 * extra, with a back button in the toolbar that closes the screen. Each URL is loaded by Glide,
 * scaled to fit inside its page without cropping, and a circle indicator marks the current page.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;

public class BrowsePictureActivity extends AppCompatActivity {

    private static final String TAG = "BrowsePictureActivity";
    Context mContext;
    Banner banner;
    Gson gson;
    ArrayList<String> pictures;
    MaterialToolbar mtb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_picture);
//        获取传过来的图片数据
        gson = new Gson();
        // The "urls" extra must be a JSON array of strings; Gson decodes it into the list the
        // banner pages through, one page per URL.
        pictures = gson.fromJson(getIntent().getExtras().getString("urls"), new TypeToken<ArrayList<String>>() {
        }.getType());

        mContext=this;
        banner = findViewById(R.id.banner);
        Log.d(TAG, "onCreate: "+pictures);
        // Hides the theme's action bar so only the layout's MaterialToolbar is shown.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //        设置Banner
        setBanner(pictures);
    }

    private void setBanner(ArrayList<String> pictures) {
        // Binds each URL to its page's image view through Glide; position and size are not used.
        BannerImageAdapter<String> bannerImageAdapter = new BannerImageAdapter<String>(pictures) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                //                设置图片的scaletype
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The scale type is set and the centerInside transform is applied, so an image
                // keeps its aspect ratio and is never cropped.
                Glide.with(holder.itemView)
                        .load(data)
                        .apply(RequestOptions.centerInsideTransform())
                        .into(holder.imageView);
            }
        };
        // The lifecycle observer ties the banner to this activity's lifecycle, and CircleIndicator
        // draws one dot per picture.
        banner.setAdapter(bannerImageAdapter)
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(mContext));
    }
}
