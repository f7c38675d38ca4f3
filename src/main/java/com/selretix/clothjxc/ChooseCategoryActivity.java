/*
 * Two-pane category picker: a left list of group names and a right three-column grid of ScrollBean
 * entries, in which header entries start each group. Each onResume calls initData, which posts to
 * get_basic_config and converts the "category" JSON into left names and right beans through
 * ScrollBean.getAllScrollBean. On the main thread it records header indices in category_position
 * and gives both lists to the adapters. Tapping a left name scrolls the grid to that group's
 * header, and scrolling the grid keeps the floating title showing the group of the first visible
 * item. Clicks keep a single right item selected, tracked in last_selected, and confirm returns
 * its type and text via setResult.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChooseCategoryActivity extends AppCompatActivity {

    private final static String TAG = "ChooseCategoryActivity";



    //商品种类选择Activity

    private Context mContext;
    //RecyclerView的相关变量
    private RecyclerView rv_category_left, rv_category_right;
    private GridLayoutManager category_right_manager;
    private ScrollLeftAdapter category_left_adapter;
    private ScrollRightAdapter category_right_adapter;
    private List<String> category_left = new ArrayList<>();
    private List<ScrollBean> category_right = new ArrayList<>();
    private List<Integer> category_position = new ArrayList<>();  //每个列表头的位置用于快速定位
    /**
     * -1 means no right item is selected. oldPostion starts at 0, so the first left row is styled
     * as selected before any tap.
     */
    private int last_selected = -1, oldPostion;  //右侧页面选中item的位置；左侧页面当前选中的位置
    /**
     * Stays 0 until the first scroll state change stores the title's measured height.
     */
    private int tHeight;  //右侧页面当前种类标题的高度
    private TextView category_right_title; //右侧页面当前种类的标题
    private int category_first = 0; //右侧RecyclerView第一条目的位置，用于实现分组滚动和更新右侧页面标题

    MaterialToolbar mtb;

    /**
     * Shared by initData for parsing and by the confirm button for building the returned JSON.
     */
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);
        this.mContext = this;
        gson = new Gson();
        getSupportActionBar().hide();
        rv_category_left = findViewById(R.id.category_left);
        rv_category_right = findViewById(R.id.categroy_right);
        category_right_title = findViewById(R.id.color_right_title);
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseCategoryActivity.this.finish();
            }
        });
        // Relies on mtb having been looked up just above.
        initMenu();

        // Both adapters start with no data; the lists arrive later through initData, which
        // onResume calls after onCreate.
        initCategoryLeft();
        initCategoryRight();
        initTV();
        initButton();

    }

    private void initTV() {
        MaterialTextView tv_title = findViewById(R.id.tv_title_category);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same management screen with the same extra as the toolbar menu item in
                // initMenu.
                Intent intent = new Intent(mContext, SizeManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activity_id", 51);
                intent.putExtras(bundle);
                ChooseCategoryActivity.this.startActivity(intent);
            }
        });
    }

    private void initMenu() {
        mtb.inflateMenu(R.menu.tocategorymanage);
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.goto_category_manage) {
                    Intent intent = new Intent(mContext, SizeManageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activity_id", 51);
                    intent.putExtras(bundle);
                    ChooseCategoryActivity.this.startActivity(intent);
                }
                // Returns false for every item, so the click is reported as not consumed.
                return false;
            }
        });
    }


    private void initCategoryRight() {
        category_right_manager = new GridLayoutManager(ChooseCategoryActivity.this.mContext, 3);
        // On the first call the adapter is created with null data and attached along with the grid
        // manager; later calls only ask for a redraw.
        if (category_right_adapter == null) {
            category_right_adapter = new ScrollRightAdapter(R.layout.scroll_right, R.layout.layout_right_title, null, this);
            rv_category_right.setLayoutManager(category_right_manager);
            rv_category_right.setAdapter(category_right_adapter);
        } else {
            category_right_adapter.notifyDataSetChanged();
        }

        // Header entries ignore clicks. Example: with item 2 selected, tapping 4 clears 2, selects
        // 4, redraws both, and sets last_selected to 4; tapping 4 again clears it and resets
        // last_selected to -1.
        category_right_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!((ScrollBean) (adapter.getData().get(position))).isHeader) {
                    if (last_selected == -1) {  //没有被选中的情况下被选中
                        ((ScrollBean) (adapter.getData().get(position))).t.setSelect(true);
                        last_selected = position;
                        category_right_adapter.notifyItemChanged(position);
                    } else {
                        if (last_selected == position) { //被选中的情况下被选中（取消）
                            ((ScrollBean) (adapter.getData().get(position))).t.setSelect(false);
                            last_selected = -1;
                            category_right_adapter.notifyItemChanged(position);
                        } else {
                            ((ScrollBean) (adapter.getData().get(last_selected))).t.setSelect(false);  //先把原先选中的取消选中
                            ((ScrollBean) (adapter.getData().get(position))).t.setSelect(true);
                            category_right_adapter.notifyItemChanged(position);
                            category_right_adapter.notifyItemChanged(last_selected);
                            last_selected = position;
                        }
                    }
                    Log.d(TAG, "onItemClick: " + ((ScrollBean) (adapter.getData().get(position))).t.toString());
                    category_right_adapter.notifyItemChanged(position);
                }
            }
        });

        rv_category_right.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当第一条目是分组标题则取它的y值来设置category_right_title的y值
                if (category_first < category_right.size() && category_right.get(category_first).isHeader) {
                    View tagView = category_right_manager.findViewByPosition(category_first);
                    if (tagView != null) {
                        if (tagView.getTop() >= tHeight) {
                            category_right_title.setY(tagView.getTop() - tHeight);
                        } else {
                            category_right_title.setY(0);
                        }
                    }
                }
                // When the first visible position changes (and is not -1), the title is reset to y
                // 0. Its text becomes the header text, or for a normal item its type, which names
                // its group.
                int firstPostion = category_right_manager.findFirstVisibleItemPosition();
                if (category_first != firstPostion && firstPostion >= 0) {
                    category_first = firstPostion;
                    category_right_title.setY(0);
                    if (category_right.get(category_first).isHeader) {
                        category_right_title.setText(category_right.get(category_first).header);
                    } else {
                        category_right_title.setText(category_right.get(category_first).t.getType());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read here rather than in onCreate, since by the time scrolling starts the title
                // has been laid out and has a real height.
                tHeight = category_right_title.getHeight();
            }
        });


    }

    private void initCategoryLeft() {
        if (category_left_adapter == null) {
            category_left_adapter = new ScrollLeftAdapter(R.layout.scroll_left, null);
            rv_category_left.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            rv_category_left.setAdapter(category_left_adapter);
            category_left_adapter.bindToRecyclerView(rv_category_left);
        } else {
            category_left_adapter.notifyDataSetChanged();
        }

        // Called for each bound row. The row at oldPostion gets the marquee and outline
        // background, and all others get end ellipsis and a white background, so
        // notifyDataSetChanged is needed to move the highlight.
        category_left_adapter.setmCallBack(new ScrollLeftAdapter.ItemSelectedCallBack() {
            @Override
            public void convert(BaseViewHolder baseViewHolder, int pos) {
                TextView tView = baseViewHolder.getView(R.id.left_text);
                if (pos == oldPostion) {
                    tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tView.setBackgroundResource(R.drawable.shape_outline);
                } else {
                    tView.setEllipsize(TextUtils.TruncateAt.END);
                    tView.setBackgroundResource(R.drawable.shape_outline_white);
                }
            }
        });

        // The child click on the row's item view does the same as the row click below: store the
        // left index, restyle the rows, and jump the grid.
        category_left_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemChildClick: " + position);
                if (view.getId() == R.id.item) {
                    Log.d(TAG, "onItemChildClick: " + String.valueOf(category_position));
                    oldPostion = position;
                    adapter.notifyDataSetChanged();
                    category_right_manager.scrollToPositionWithOffset(category_position.get(position), 0);
                }
            }
        });


        category_left_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //更新左侧选中位置，并将右侧列表滚动到对应分组
                Log.d(TAG, "onItemClick: 点击坐车");
                oldPostion = position;
                adapter.notifyDataSetChanged();
                // Assumes the i-th left name belongs to the i-th header, because the left index is
                // used directly as an index into category_position.
                category_right_manager.scrollToPositionWithOffset(category_position.get(position), 0);
            }
        });
    }


    private void initData() {
        String url = Config.baseURL + "/api/Account/get_basic_config";
        // The form body is empty; the request is identified only by the jwtToken header.
        FormBody body = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().addHeader("jwtToken", MySharePreference.getToken())
                .post(body).url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                // A non-success status ends the callback quietly, so the lists keep their previous
                // contents.
                if (!response.isSuccessful()) return;
                Map<String, String> result = gson.fromJson(msg, Map.class);
                TypeToken<ArrayList<ColorAndSizeAttr>> typeToken = new TypeToken<ArrayList<ColorAndSizeAttr>>(){};
                // The category value is itself JSON text, which is parsed a second time into the
                // list of ColorAndSizeAttr.
                ArrayList<ColorAndSizeAttr> colorAttrs = gson.fromJson(result.get("category"), typeToken.getType());
                if (colorAttrs == null) return;
                // The returned map holds JSON text under "left" and "right", which is parsed back
                // into the name list and the bean list below.
                Map<String, String> allScrollbean = ScrollBean.getAllScrollBean(colorAttrs);
                // Both fields are replaced on the background thread, and the adapters only receive
                // them inside the main-thread block.
                category_left = gson.fromJson(allScrollbean.get("left"), new TypeToken<ArrayList<String>>(){}.getType());
                Log.d(TAG, "onResponse: " + category_left.toString());
                category_right = gson.fromJson(allScrollbean.get("right"), new TypeToken<ArrayList<ScrollBean>>(){}.getType());
                ChooseCategoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilt from the new list. For example, for [header A, a1, a2, header B,
                        // b1] it becomes [0, 3], so tapping left row 1 scrolls to position 3.
                        category_position.clear();
                        for (int i = 0; i < category_right.size(); ++i) {
                            if (category_right.get(i).isHeader) {
                                category_position.add(i);
                            }
                        }
                        Log.d(TAG, "run: " + String.valueOf(category_position));
                        // The beans are new objects, so an old index would point at the wrong item
                        // and is reset.
                        last_selected = -1;
                        category_left_adapter.setNewData(category_left);
                        category_right_adapter.setNewData(category_right);
                    }
                });
            }
        });


    }


    private void initButton() {
        Button btn_cancel = findViewById(R.id.btn_cancel);
        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseCategoryActivity.this.finish();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                Map<String, String> data = new HashMap<>();
                // Every bean is scanned, and a selected non-header bean fills the map, with the
                // last one winning if several are selected. With nothing selected, "{}" is still
                // returned with RESULT_OK.
                for (ScrollBean tmpBean : category_right) {

                    if (!tmpBean.isHeader && tmpBean.t.isSelect()) {
                        data.put("first", tmpBean.t.getType());
                        data.put("second", tmpBean.t.getText());
                    }
                }

                // The caller receives "first" as the selected item's group type and "second" as
                // its text.
                bundle.putString("category", gson.toJson(data));
                it.putExtras(bundle);
                //设置返回数据
                ChooseCategoryActivity.this.setResult(RESULT_OK, it);
                // 关掉Activity
                ChooseCategoryActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up edits made in SizeManageActivity, which both title
        // and menu open with activity_id 51, but it also rebuilds the lists and so drops the
        // current selection, and last_selected is cleared with it.
        initData();  //每次回到页面时重新加载数据
    }
}
