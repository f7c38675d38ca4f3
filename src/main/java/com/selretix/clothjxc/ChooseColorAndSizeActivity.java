/*
 * Lets the user pick any number of colors and sizes and returns the picks to the calling activity
 * as two JSON string arrays. Each attribute has a left list of category names and a right
 * three-column grid of ScrollBean rows, which are either headers or selectable items. Tapping a
 * left entry scrolls the grid to that category's header, and scrolling the grid keeps a floating
 * title naming the current category. onCreate builds the adapters empty; onResume fetches the
 * configuration, parses it on the OkHttp thread and hands the lists to the adapters on the UI
 * thread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;
import com.selretix.clothjxc.purchase.ScrollBean;
import com.selretix.clothjxc.purchase.ScrollLeftAdapter;
import com.selretix.clothjxc.purchase.ScrollRightAdapter;
import com.selretix.clothjxc.utils.MySharePreference;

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

public class ChooseColorAndSizeActivity extends AppCompatActivity {
    private static final String TAG = "ChooseColorAndSizeActiv";
    private Context mContext;
    private RecyclerView rv_color_left, rv_color_right, rv_size_left, rv_size_right;
    private GridLayoutManager color_right_manager, size_right_manager;
    private TextView color_right_title, size_right_title;
    /**
     * Left category names and right grid rows for colors. Each load in initData replaces them
     * wholesale, and the confirm button reads the selection from color_right.
     */
    private List<String> color_left = new ArrayList<>();
    private List<ScrollBean> color_right = new ArrayList<>();
    private List<String> size_left = new ArrayList<>();
    private List<ScrollBean> size_right = new ArrayList<>();
    /**
     * Right-grid index of every header in color_right, in list order, rebuilt after each load. A
     * tap on left entry p scrolls to color_position.get(p), so the list must hold one entry per
     * left category.
     */
    private List<Integer> color_position = new ArrayList<>();
    private List<Integer> size_position = new ArrayList<>();
    /**
     * Shared by both grids: it holds whichever title height was read at the latest scroll-state
     * change of either grid, and it is 0 before any such change.
     */
    private int tHeight;
    /**
     * Last first-visible grid position seen by onScrolled; the floating title text is changed only
     * when this position changes.
     */
    private int color_first = 0;
    private int size_first = 0;
    private ScrollLeftAdapter color_left_adapter, size_left_adapter;
    private ScrollRightAdapter color_right_adapter, size_right_adapter;
    /**
     * Labels and defaults keyed "color", "size", "defaultColor" and "defaultSize".
     */
    Map<String, String> mapAttr;
    MaterialToolbar mtb;
    /**
     * Index of the highlighted left entry; starting at 0 highlights the first category before any
     * tap.
     */
    int sizeOldPosition = 0, colorOldPosition = 0;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_color_and_size);
        // Must be loaded before the title, menu and click handlers below read it.
        mapAttr = MySharePreference.getAttr();
        mContext = this;
        gson = new Gson();
        // The window's action bar is hidden, and the layout's own toolbar carries the title,
        // navigation and menu.
        getSupportActionBar().hide();
        rv_color_left = findViewById(R.id.category_left);
        rv_color_right = findViewById(R.id.categroy_right);
        color_right_title = findViewById(R.id.color_right_title);
        rv_size_left = findViewById(R.id.size_left);
        rv_size_right = findViewById(R.id.size_right);
        size_right_title = findViewById(R.id.size_right_title);

        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Built from the two labels; a missing label becomes the text "null" through string
        // concatenation.
        mtb.setTitle("选择"+mapAttr.get("color")+"与"+mapAttr.get("size"));
        initTV();
        initMenu();
        // The adapters are created here with no data, and onCreate finishes before onResume, so
        // they exist by the time initData posts the server lists to them.
        initColorLeft();
        initColorRight();
        initSizeLeft();
        initSizeRight();
        initButton();
    }

    private void initTV(){
        MaterialTextView tv_title_color=findViewById(R.id.tv_title_color);
        tv_title_color.setText(mapAttr.get("color"));
        MaterialTextView tv_title_size=findViewById(R.id.tv_title_size);
        tv_title_size.setText(mapAttr.get("size"));
        tv_title_color.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,SizeManageActivity.class);
                Bundle bundle=new Bundle();
                // 53 is passed for the color title and for the color menu item; 52 goes with size
                // in both places.
                bundle.putInt("activity_id",53);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_title_size.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,SizeManageActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("activity_id",52);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    private void initMenu(){
        mtb.inflateMenu(R.menu.tosizeandcolormanage);
        Menu menu=mtb.getMenu();
        // Titles depend on menu order: item 0 gets the color label and item 1 the size label, so
        // the menu needs at least two items.
        menu.getItem(0).setTitle(mapAttr.get("color"));
        menu.getItem(1).setTitle(mapAttr.get("size"));

        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent=new Intent(mContext,SizeManageActivity.class);
                Bundle bundle=new Bundle();
                switch (menuItem.getItemId()){
                    case R.id.goto_size_manage:
                        bundle.putInt("activity_id",52);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.goto_color_manage:
                        bundle.putInt("activity_id",53);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
                // Reports the click as not consumed, even after a screen has been started.
                return false;
            }
        });
    }

    private void initButton(){
        Button cancel = findViewById(R.id.btn_cancel);
        Button confirm = findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                List<String> cs = new ArrayList<>();
                // Headers are skipped, and selected items are collected in grid order from the
                // field, not from the adapter.
                for (ScrollBean s : color_right) {
                    if (!s.isHeader){
                        if (s.t.isSelect()){
                            cs.add(s.t.getText());
                        }
                    }
                }
                List<String> ss = new ArrayList<>();
                for (ScrollBean s : size_right) {
                    if (!s.isHeader){
                        if (s.t.isSelect()){
                            ss.add(s.t.getText());
                        }
                    }
                }
                // Example: with Red and Blue selected and no sizes, "color" is ["Red","Blue"] and
                // "size" is [].
                bundle.putString("color",gson.toJson(cs));
                bundle.putString("size",gson.toJson(ss));
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void initColorRight(){
        //右侧内容
        color_right_manager = new GridLayoutManager(mContext, 3);
        if (color_right_adapter == null) {
            color_right_adapter = new ScrollRightAdapter(R.layout.scroll_right,
                    R.layout.layout_right_title, null,this);
            rv_color_right.setLayoutManager(color_right_manager);
            rv_color_right.setAdapter(color_right_adapter);
        } else {
            color_right_adapter.notifyDataSetChanged();
        }
        // the default color excludes every other color
        color_right_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows ignore taps.
                if (!((ScrollBean) adapter.getData().get(position)).isHeader) {
                    ScrollBean s = ((ScrollBean) adapter.getData().get(position));
                    // If "defaultColor" is absent, get returns null, equals(null) is false, and
                    // every item follows the ordinary toggle below.
                    if (s.t.getText().equals(mapAttr.get("defaultColor"))){
                        // Selecting the default clears every item first. Example: with Red and
                        // Blue selected, a tap on the default leaves only the default selected.
                        if (!s.t.isSelect()){
                            List<ScrollBean> sa = adapter.getData();
                            for (ScrollBean sb : sa) {
                                if (!sb.isHeader){
                                    sb.t.setSelect(false);
                                }
                            }
                            s.t.setSelect(true);
                        }else{
                            s.t.setSelect(false);
                        }
                    }
                    else{
                        // An ordinary item toggles, and selecting it clears the default. Example:
                        // with only the default selected, a tap on Red leaves only Red selected.
                        if (!s.t.isSelect()) {
                            s.t.setSelect(true);
                            List<ScrollBean> sa = adapter.getData();
                            for (ScrollBean sb : sa) {
                                if (!sb.isHeader){
                                    if (sb.t.getText().equals(mapAttr.get("defaultColor"))) {
                                        sb.t.setSelect(false);
                                    }
                                }
                            }
                        } else {
                            s.t.setSelect(false);
                        }
                    }
                    // The whole grid is refreshed because one tap can change several items.
                    color_right_adapter.notifyDataSetChanged();
                }
            }
        });
        rv_color_right.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The title height is read at each state change; onScrolled uses the most recent
                // value.
                tHeight = color_right_title.getHeight();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The bounds check covers a color_first left beyond the end when a reload brings a
                // shorter list.
                if (color_first < color_right.size() && color_right.get(color_first).isHeader) {
                    View view = color_right_manager.findViewByPosition(color_first);
                    if (view != null) {
                        // While the first visible row is a header whose top is at least one title
                        // height down, the title sits directly above it; otherwise the title stays
                        // pinned at the top.
                        if (view.getTop() >= tHeight ) {
                            color_right_title.setY(view.getTop() - tHeight);
                        } else {
                            color_right_title.setY(0);
                        }
                    }
                }

                // findFirstVisibleItemPosition returns a negative value when nothing is laid out,
                // so the title is updated only for a real position.
                int fPosition = color_right_manager.findFirstVisibleItemPosition();
                if (color_first!=fPosition && fPosition >= 0) {
                    color_first = fPosition;
                    color_right_title.setY(0);
                    // The title shows the header's own text, or the type of the item at the top,
                    // so it names the current category either way.
                    if (color_right.get(color_first).isHeader) {
                        color_right_title.setText(color_right.get(color_first).header);
                    } else {
                        color_right_title.setText(color_right.get(color_first).t.getType());
                    }
                }
                for (int i = 0; i < color_left.size(); i++) {
                    if (color_left.get(i).equals(color_right_title.getText().toString())) {
                    }
                }
                int end = color_right_manager.findLastCompletelyVisibleItemPosition();
                if (end == color_right.size() - 1) {

                }
            }
        });
    }

    private void initColorLeft(){
        if (color_left_adapter == null) {
            color_left_adapter = new ScrollLeftAdapter(R.layout.scroll_left, null);
            rv_color_left.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            rv_color_left.setAdapter(color_left_adapter);
        } else {
            color_left_adapter.notifyDataSetChanged();
        }

        // Called while each left row is bound: the row at colorOldPosition gets the outline and
        // marquee, and every other row gets the white outline and end ellipsis.
        color_left_adapter.setmCallBack(new ScrollLeftAdapter.ItemSelectedCallBack() {
            @Override
            public void convert(BaseViewHolder helper, int position) {

                TextView textView = helper.getView(R.id.left_text);

                if (position == colorOldPosition) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setBackgroundResource(R.drawable.shape_outline);

                } else {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setBackgroundResource(R.drawable.shape_outline_white);
                }
            }
        });

        color_left_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item:
                        //  切换背景
                        colorOldPosition = position;
                        // Rebinding every row moves the highlight through the convert callback
                        // above.
                        adapter.notifyDataSetChanged();
                        // Example: for a right list of header A, a1, a2, header B, b1,
                        // color_position is [0,3], and tapping left entry 1 brings index 3 to the
                        // top of the grid.
                        int n = color_position.get(position);
                        color_right_manager.scrollToPositionWithOffset(n, 0);
                        break;
                }
            }
        });
    }

    private void initSizeRight(){
        //右侧内容
        size_right_manager = new GridLayoutManager(mContext, 3);
        if (size_right_adapter == null) {
            size_right_adapter = new ScrollRightAdapter(R.layout.scroll_right,
                    R.layout.layout_right_title, null,this);
            rv_size_right.setLayoutManager(size_right_manager);
            rv_size_right.setAdapter(size_right_adapter);
        } else {
            size_right_adapter.notifyDataSetChanged();
        }
        // the default size excludes every other size
        size_right_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same exclusive-default rule as the color grid, keyed on "defaultSize" against
                // the size items.
                if (!((ScrollBean) adapter.getData().get(position)).isHeader) {
                    ScrollBean s = ((ScrollBean) adapter.getData().get(position));
                    if (s.t.getText().equals(mapAttr.get("defaultSize"))){
                        if (!s.t.isSelect()){
                            List<ScrollBean> sa = adapter.getData();
                            for (ScrollBean sb : sa) {
                                if (!sb.isHeader){
                                    sb.t.setSelect(false);
                                }
                            }
                            s.t.setSelect(true);
                        }else{
                            s.t.setSelect(false);
                        }
                    }
                    else{
                        if (!s.t.isSelect()) {
                            s.t.setSelect(true);
                            List<ScrollBean> sa = adapter.getData();
                            for (ScrollBean sb : sa) {
                                if (!sb.isHeader){
                                    if (sb.t.getText().equals(mapAttr.get("defaultSize"))) {
                                        sb.t.setSelect(false);
                                    }
                                }
                            }
                        } else {
                            s.t.setSelect(false);
                        }
                    }
                    size_right_adapter.notifyDataSetChanged();
                }
            }
        });
        rv_size_right.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Writes the same tHeight field the color grid uses.
                tHeight = size_right_title.getHeight();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Same sticky-title logic as for colors, applied to size_right and size_first. It
                // is skipped if size_right has no element at size_first.
                if (size_first < size_right.size() && size_right.get(size_first).isHeader) {
                    View view = size_right_manager.findViewByPosition(size_first);
                    if (view != null) {
                        if (view.getTop() >= tHeight ) {
                            // Example: with a title 40 px high and the header's top at 100 px, the
                            // title is placed at 60 px.
                            size_right_title.setY(view.getTop() - tHeight);
                        } else {
                            size_right_title.setY(0);
                        }
                    }
                }

                // The title changes only when the first visible position moves to a different,
                // non-negative index.
                int fPosition = size_right_manager.findFirstVisibleItemPosition();
                if (size_first!=fPosition && fPosition >= 0) {
                    size_first = fPosition;
                    size_right_title.setY(0);
                    if (size_right.get(size_first).isHeader) {
                        size_right_title.setText(size_right.get(size_first).header);
                    } else {
                        size_right_title.setText(size_right.get(size_first).t.getType());
                    }
                }
                for (int i = 0; i < size_left.size(); i++) {
                    if (size_left.get(i).equals(size_right_title.getText().toString())) {
                    }
                }
                int end = size_right_manager.findLastCompletelyVisibleItemPosition();
                if (end == size_right.size() - 1) {

                }
            }
        });
    }

    private void initSizeLeft(){
        if (size_left_adapter == null) {
            size_left_adapter = new ScrollLeftAdapter(R.layout.scroll_left, null);
            rv_size_left.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            rv_size_left.setAdapter(size_left_adapter);
        } else {
            size_left_adapter.notifyDataSetChanged();
        }

        size_left_adapter.setmCallBack(new ScrollLeftAdapter.ItemSelectedCallBack() {
            @Override
            public void convert(BaseViewHolder helper, int position) {

                TextView textView = helper.getView(R.id.left_text);

                // Highlight for the left size list follows sizeOldPosition, which the child click
                // below sets.
                if (position == sizeOldPosition) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setBackgroundResource(R.drawable.shape_outline);

                } else {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setBackgroundResource(R.drawable.shape_outline_white);
                }
            }
        });

        size_left_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item:
                        //  切换背景
                        sizeOldPosition = position;
                        adapter.notifyDataSetChanged();
                        // Size counterpart of the color scroll, using the header indices in
                        // size_position.
                        int n = size_position.get(position);
                        size_right_manager.scrollToPositionWithOffset(n, 0);
                        break;
                }
            }
        });
    }

    private void initData() {
        // Posts an empty form to the configuration endpoint, with the stored token in the jwtToken
        // header.
        String path = Config.baseURL + "/api/Account/get_basic_config";
        FormBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(requestBody)
                .url(path)
                .build();
        // enqueue returns at once; the callbacks below run later on an OkHttp thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp worker thread, so only parsing happens here. The
                // adapters are touched later inside runOnUiThread. A response that cannot be
                // parsed is logged and leaves the current lists in place.
                String resp_body = response.body().string();
                Log.d(TAG, "onResponse: " + resp_body);
                try {
                    // The top-level response is read as a map whose "color" and "size" entries are
                    // themselves parsed again as JSON arrays of ColorAndSizeAttr.
                    Map<String, String> res_map = gson.fromJson(resp_body, Map.class);
                    ArrayList<ColorAndSizeAttr> ccsa = gson.fromJson(res_map.get("color"), new TypeToken<ArrayList<ColorAndSizeAttr>>() {
                    }.getType());
                    ArrayList<ColorAndSizeAttr> ssca = gson.fromJson(res_map.get("size"), new TypeToken<ArrayList<ColorAndSizeAttr>>() {
                    }.getType());
                    // getAllScrollBean returns JSON strings under "left" and "right", which are
                    // parsed into the category names and the grid rows.
                    Map<String, String> m = ScrollBean.getAllScrollBean(ccsa);
                    color_left = gson.fromJson(m.get("left"), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: " + color_left.toString());
                    color_right = gson.fromJson(m.get("right"), new TypeToken<ArrayList<ScrollBean>>() {
                    }.getType());

                    // The size arrays go through the same two-step parse as the colors.
                    Map<String, String> m1 = ScrollBean.getAllScrollBean(ssca);
                    size_left = gson.fromJson(m1.get("left"), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: " + size_left.toString());
                    size_right = gson.fromJson(m1.get("right"), new TypeToken<ArrayList<ScrollBean>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: " + color_right.toString());
                } catch (RuntimeException e) {
                    Log.e(TAG, "onResponse: unexpected response", e);
                    return;
                }
                // Adapter updates must run on the UI thread, so they happen here and not on the
                // network thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Header indices are recomputed before the adapters receive data, so a
                        // left tap after the refresh finds matching positions.
                        color_position.clear();
                        for (int i = 0; i < color_right.size(); i++) {
                            if (color_right.get(i).isHeader) {
                                color_position.add(i);
                            }
                        }

                        //设置左侧数据
                        color_left_adapter.setNewData(color_left);

                        //设置右侧数据
                        color_right_adapter.setNewData(color_right);

                        // Same header scan for the size grid. Example: rows header S, s1, header L
                        // give size_position [0,2].
                        size_position.clear();
                        for (int i = 0; i < size_right.size(); i++) {
                            if (size_right.get(i).isHeader) {
                                size_position.add(i);
                            }
                        }

                        //设置左侧数据
                        size_left_adapter.setNewData(size_left);

                        //设置右侧数据
                        size_right_adapter.setNewData(size_right);

                    }
                });

            }
        });
    }

    /**
     * Converts a dimension resource from pixels back to dp. Example: a 24 dp resource at density
     * 3.0 is read as 72 px and returned as 24.
     */
    public float getDimens(Context context, int dimens) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        float desity = metric.density;
        return context.getResources().getDimension(dimens) / desity;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example: 10 dp
     * at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from SizeManageActivity fetches the lists again and
        // replaces the items that held the current selection flags.
        initData();
    }
}
