/*
 * Search-input screen for shared products. It shows saved search history in a two-column staggered
 * grid and lets the user type a term, with a clear icon in the field. The search button and a tap
 * on a history item both go through search(). search() records the term in MySharePreference,
 * returns it to the caller under "searchCondition" with RESULT_OK, and closes.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.vshop.SearchHistoryAdapter;

import java.util.ArrayList;

public class SearchShareProductActivity extends AppCompatActivity {
    EditText et_search;
    RecyclerView rv_search_history;
    TextView btn_search;
    ImageView iv_back;
    SearchHistoryAdapter searchHistoryAdapter;
    ArrayList<String> searchHistories;
    Context mContext;

    private static final String TAG = "SearchShareProductActiv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_share_product);

        // The screen supplies its own back icon in place of the action bar.
        getSupportActionBar().hide();
        mContext = this;
        // Loaded before initRV, because the history adapter is built on this list.
        searchHistories = MySharePreference.getSearchHistory();

        findAllView();
        initET();
        initRV();
    }

    private void findAllView() {
        et_search = findViewById(R.id.et_search);
        rv_search_history = findViewById(R.id.rv_search_history);
        btn_search = findViewById(R.id.btn_search);
        iv_back = findViewById(R.id.iv_back);
    }

    private void initET() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text. setCompoundDrawables needs
                // explicit bounds, so they are set to the drawable's minimum size.
                if (TextUtils.isEmpty(s.toString())) {
                    et_search.setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_baseline_clear_24);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_search.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });

        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand compound drawable; with no icon shown, the touch is
                // ignored.
                Drawable drawable = et_search.getCompoundDrawables()[2];
                if (drawable == null) return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A release counts as hitting the icon when x lies right of the icon's
                        // left edge. For example, with width 600, right padding 20 and icon width
                        // 48, any x above 532 clears the text.
                        if (event.getX() > et_search.getWidth() - et_search.getPaddingRight() - drawable.getIntrinsicWidth()) {
                            et_search.setText("");
                            et_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        break;
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String condition = et_search.getText().toString();
                // An empty field starts no search.
                if (TextUtils.isEmpty(condition)) return;
                search(condition);
            }
        });
    }

    private void initRV() {
        searchHistoryAdapter = new SearchHistoryAdapter(R.layout.item_share_product_category, searchHistories);
        rv_search_history.setAdapter(searchHistoryAdapter);
        rv_search_history.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));

        // Fires for item child views that SearchHistoryAdapter registers for clicks; the tapped
        // entry is then searched again.
        searchHistoryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String condition = (String) adapter.getData().get(position);
                search(condition);
            }
        });
    }

    void search(String condition) {
        // 记录至搜索纪录
        MySharePreference.addSearchHistory(condition);
        // 更新上一次activity，并退回
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("searchCondition", condition);
        intent.putExtras(bundle);
        // The caller reads the term from the "searchCondition" extra once this screen finishes.
        setResult(RESULT_OK, intent);
        finish();
    }
}
