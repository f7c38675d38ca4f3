/*
 * Shows a list of help items fetched from the server, each opened by its browse button either as a
 * web page or as a video. initRV sets up an adapter with no data and a placeholder view. getData
 * then posts to the help endpoint and, on result 0, parses the list and hands it to the adapter on
 * the UI thread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.help.HelpAdapter;
import com.selretix.clothjxc.help.HelpEntity;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HelpActivity extends AppCompatActivity {
    private static final String TAG = "HelpActivity";
    Context mContext;
    MaterialToolbar mtb;
    Gson gson = new Gson();
    RecyclerView rv_help;
    HelpAdapter helpAdapter;
    List<HelpEntity> helpEntities;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mContext = this;
        initMtb();
        initRV();
        getData();
    }

    private void initMtb() {
        mtb=findViewById(R.id.mtb);
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initRV() {
        rv_help = findViewById(R.id.rv_help);
        // The adapter starts with no data, so the placeholder below shows until a list arrives,
        // and it stays if the request fails, the result is non-zero or the list is empty.
        helpAdapter = new HelpAdapter(R.layout.item_help,null);
        rv_help.setAdapter(helpAdapter);
        rv_help.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,false));

        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.item_one_string,null);
        TextView tv_category = (TextView) emptyView.findViewById(R.id.tv_category);
        //  列表为空时显示的提示
        tv_category.setText("帮助视频正在录制中，稍后上线！");
        helpAdapter.setEmptyView(emptyView);

        helpAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HelpEntity helpEntity = (HelpEntity) adapter.getData().get(position);
                int id = view.getId();
                // Only the browse button acts. Type 1 opens MyWebViewActivity with description as
                // title and content as url; type 2 opens PlayVideoActivity with content as uri;
                // any other type does nothing.
                if (id == R.id.btn_browse){
                    if (helpEntity.getType() == 1){
                        Intent intent = new Intent(mContext, MyWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title",helpEntity.getDescription());
                        bundle.putString("url",helpEntity.getContent());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(helpEntity.getType() == 2){
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uri",helpEntity.getContent());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void getData() {
        String url = Config.baseURL+"/api/help/getAll";
        // An empty form body is posted; the token header is the only data sent.
        RequestBody formBody=new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient=new OkHttpClient();
        //构建请求
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        //将请求放进队列执行，并回调
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = Objects.requireNonNull(response.body()).string();
                Log.d(TAG, "onResponse: " + strResponse);
                final Map map = gson.fromJson(strResponse, Map.class);
                // result must arrive as a JSON string for the cast to work, because Gson reads
                // JSON numbers into Double.
                int result = Integer.parseInt((String) map.get("result"));
                if (result == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // helpEntities arrives as a string holding JSON, so it is parsed a
                            // second time into an ArrayList<HelpEntity>; this and setNewData run
                            // on the UI thread because the adapter drives the RecyclerView.
                            helpEntities = gson.fromJson((String)map.get("helpEntities"),
                                    new TypeToken<ArrayList<HelpEntity>>() {}.getType());
                            helpAdapter.setNewData(helpEntities);
                        }
                    });
                }
            }
        });
    }

}
