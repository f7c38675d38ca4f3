/*
 * Shows a list of picture URLs one at a time and lets the user step through them by swiping
 * sideways. onCreate decodes the "urls" extra from JSON, gives the ImageSwitcher a factory for its
 * image views and loads the first URL with Glide. onTouchEvent records the X of each press and, on
 * release, moves index forward or back and loads that URL into the same current view. The index
 * field is the state the two methods share.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ViewPictureActivity extends AppCompatActivity {
    private static final String TAG = "ViewPictureActivity";
    ImageSwitcher is_image;
    Gson gson;
    ArrayList<String> urls;
    /**
     * Position in urls; forward swipes can push it past the list size, because the read reduces it
     * modulo urls.size().
     */
    int index = 0;
    private float downX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_picture);
        gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type that erasure
        // would otherwise lose; the extra must hold a non-empty JSON string array, since
        // urls.get(0) is read below.
        urls = gson.fromJson(getIntent().getExtras().getString("urls"), new TypeToken<ArrayList<String>>() {
        }.getType());
        Log.d(TAG, "onCreate: " + urls);
        is_image = findViewById(R.id.is_image);
        is_image.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView iv = new ImageView(ViewPictureActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return iv;
            }
        });
        // setFactory has already built the switcher's views, so getCurrentView returns an
        // ImageView; every later picture is loaded into this same view rather than switching to
        // the other one.
        Glide.with(this).load(urls.get(index)).into((ImageView) is_image.getCurrentView());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下时的X坐标
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                //判断松开时的X坐标和按下时的X坐标
                float upX = event.getX();
                // A rightward move shows the next picture: with 3 URLs and index 2, ++index gives
                // 3 and 3 % 3 loads urls[0]. An equal X, as from a tap, changes nothing.
                if (upX > downX) {
                    Glide.with(this).load(urls.get(++index % urls.size())).into((ImageView) is_image.getCurrentView());
                }
                if (upX < downX) {
                    // wrap around to the last picture instead of going negative
                    index = (index - 1 + urls.size()) % urls.size();
                    Glide.with(this).load(urls.get(index)).into((ImageView) is_image.getCurrentView());
                }
                break;
            default:
                break;
        }
        // Returning true consumes ACTION_DOWN too, which is what makes Android deliver the
        // matching ACTION_UP to this method.
        return true;
    }

}
