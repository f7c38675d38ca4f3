/*
 * Lets the user pick a top-level shared product category and returns it to the calling screen as
 * JSON. initRV reads the categories stored by MySharePreference, keeps only those with parentId 0,
 * and shows them in a three-column grid. Tapping a category's name sets RESULT_OK with the
 * category under the "category" extra and closes the screen; leaving through the toolbar closes it
 * without setting a result, so the caller gets the default cancelled result.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.vshop.ShareProductCategoryAdapter;

import java.util.List;
import java.util.stream.Collectors;

public class ChooseShareCategoryActivity extends AppCompatActivity {
    RecyclerView rv_share_category;
    ShareProductCategoryAdapter shareProductCategoryAdapter;
    Context mContext;
    MaterialToolbar mtb;
    Gson gson = MyGson.getGson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_share_category);
        rv_share_category = findViewById(R.id.rv_share_category);
        initMtb();
        // Must be set before initRV, which uses it for the grid layout manager and the divider.
        mContext = this;
        initRV();
    }


    private void initMtb() {
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //初始化RV
    private void initRV() {
        // Only root categories are listed; one with parentId 5, for example, is left out.
        List<ShareProductCategoryEntity> collect = MySharePreference.getShareProductCategory()
                .stream().filter(shareProductCategoryEntity -> shareProductCategoryEntity.getParentId() == 0)
                .collect(Collectors.toList());
        shareProductCategoryAdapter = new ShareProductCategoryAdapter(collect);
        rv_share_category.setAdapter(shareProductCategoryAdapter);
        rv_share_category.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_share_category.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        shareProductCategoryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    // Only taps on the name view return a result; other child views of a cell are
                    // ignored.
                    case R.id.tv_category_name:
                        //点击item
                        //从adapter中获取被点击的那个分类
                        ShareProductCategoryEntity share_category = (ShareProductCategoryEntity) adapter.getData().get(position);
                        //返回选中的分类
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", gson.toJson(share_category));
                        intent.putExtras(bundle);
                        // The caller reads the selection from the "category" extra and must parse
                        // it back from JSON.
                        setResult(RESULT_OK, intent);
                        finish();

                        break;
                }

            }
        });
    }


}
