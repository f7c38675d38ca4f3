/*
 * Lists raffles fetched from a server, lets the user start or end one, and opens a creation screen
 * from the toolbar. onCreate sets up the toolbar and calls getData, which posts to the browse
 * endpoint and builds a RaffleEntityAdapter from the JSON page's content array. Scrolling to the
 * end increments currentNumber and calls loadMore, which posts that page number to browseV2 and
 * appends the rows. Row buttons call changeRaffleStatus, which updates rows locally only when the
 * server's result is 0. The paging fields and the adapter are written from OkHttp callback
 * threads; every view change is posted through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.BrowseRaffle;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.raffle.RaffleEntityAdapter;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PromotionActivity extends AppCompatActivity {

    private static final String TAG = "PromotionActivity";
    Context mContext;
    RecyclerView rv_raffle;
    /**
     * Copied from each page response's totalPages and reset to 0 before a refresh.
     */
    int totalPage = 0;
    /**
     * Page index sent as pageNum by loadMore. It is incremented before each load-more request,
     * overwritten with pageable.pageNumber from each response, and decremented again if the
     * request fails.
     */
    int currentNumber = 0;
    RaffleEntityAdapter raffleEntityAdapter;
    /**
     * isLoadMore is the negation of the response's last flag, and isLastPage mirrors that flag.
     * loadMore clears isLoadMore after appending a page.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        mContext = this;
        rv_raffle = findViewById(R.id.rv_raffle);
        initMtb();
        getData();
    }

    private void initMtb(){

        // Hides the default action bar so the layout's MaterialToolbar is the only bar.
        getSupportActionBar().hide();
        com.google.android.material.appbar.MaterialToolbar mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtb.inflateMenu(R.menu.menu_add);
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.create){
                    Log.d(TAG, "onMenuItemClick: 创建");
                    Intent intent = new Intent(mContext, CreatePromotionActivity.class);
                    // Request code 100 is matched in onActivityResult to refresh the list.
                    startActivityForResult(intent, 100);
                }
                // Returning false reports the click as not consumed, for the create item too.
                return false;
            }
        });
    }

    private void getData(){
        String url = Config.baseURL+"/api/raffle/browse";
        OkHttpClient okHttpClient = new OkHttpClient();
        // The form body is empty, so the first request carries no page number and takes whatever
        // page the endpoint returns by default.
        FormBody body = new FormBody.Builder().build();
        final Request request = new Request.Builder().post(body)
                .url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        final Call call1 = okHttpClient.newCall(request);
        call1.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so the raw text is logged for error
                // responses too.
                String str = response.body().string();
                Log.d(TAG, "onResponse: "+str);
                if (!response.isSuccessful()) {
                    return;
                }
                Gson gson = MyGson.getGson();
                JsonParser parser = new JsonParser();
                // The cast expects the top-level JSON to be an object.
                JsonObject jsonObject = (JsonObject)parser.parse(str);
                // Without a content array no adapter is built and the list stays empty.
                if (!jsonObject.has("content")) {
                    return;
                }
                List<BrowseRaffle> browseRaffleEntities = gson.fromJson(jsonObject
                        .getAsJsonArray("content").toString(), new TypeToken<List<BrowseRaffle>>(){}.getType());
                Log.d(TAG, "onResponse: "+browseRaffleEntities);
                JsonObject jsonObject1 = jsonObject.getAsJsonObject("pageable");
                // totalPages sits at the top level of the response, while the page index is nested
                // in the pageable object.
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = jsonObject1.get("pageNumber").getAsInt();

                // A new adapter is built on each call, so a refresh replaces the old rows instead
                // of appending to them.
                raffleEntityAdapter = new RaffleEntityAdapter(R.layout.item_raffle_entity, browseRaffleEntities);
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                raffleEntityAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page index is incremented before the request so the next page is
                        // asked for. For example, after a first response with pageNumber 0,
                        // loadMore sends pageNum=1.
                        currentNumber++;
                        loadMore();
                    }
                }, rv_raffle);
                raffleEntityAdapter .setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // position indexes browseRaffleEntities, the list captured from this
                        // response.
                        Long id = browseRaffleEntities.get(position).getRaffleEntity().getId();
                        switch (view.getId()) {
                            // btn_start sends status 1 and btn_end sends status 0.
                            case R.id.btn_start:
                                changeRaffleStatus(1, position, id);
                                break;
                            case R.id.btn_end:
                                changeRaffleStatus(0, position, id);
                                break;

                        }
                    }
                });

                // OkHttp runs this callback off the main thread, so the adapter and layout manager
                // are attached inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv_raffle.setAdapter(raffleEntityAdapter);
                        rv_raffle.setLayoutManager(
                                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    }
                });

            }
        });
    }

    /**
     * Posts raffleId and status with the token header. Only a result of 0 changes local rows, and
     * they change on the UI thread.
     */
    private void changeRaffleStatus(int status, int position, Long id){
        String url = Config.baseURL+"/api/raffle/changeStatus";
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("raffleId", "" + id.toString())
                .add("status", Integer.toString(status))
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call1, Response response) throws IOException {
                String str = response.body().string();
                Gson gson = new Gson();
                // Gson reads the body into a map, and result is parsed as an int. Only 0 is acted
                // on below.
                Map<String, String> map = gson.fromJson(str, Map.class);
                int result = Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result == 0){
                            // starting a raffle resets every other started one
                            if(status == 1){
                                // The loop walks the adapter's current data, so rows appended by
                                // loadMore are included. Each row with status 1 is set to 0 and
                                // redrawn.
                                for(int i = 0; i < raffleEntityAdapter.getData().size(); i++){
                                    if(raffleEntityAdapter.getData().get(i).getRaffleEntity().getStatus() == 1){
                                        raffleEntityAdapter.getData().get(i).getRaffleEntity().setStatus(0);
                                        raffleEntityAdapter.notifyItemChanged(i);
                                    }
                                }
                            }

                            // The target row is set last. For example, starting row 3 while row 1
                            // is started sets row 1 to 0 and then row 3 to 1.
                            raffleEntityAdapter.getData().get(position).getRaffleEntity().setStatus(status);
                            raffleEntityAdapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the page at currentNumber from browseV2 and appends it to the existing adapter. It
     * runs only through the adapter's load-more listener set in getData.
     */
    void loadMore() {
        String url = Config.baseURL + "/api/raffle/browseV2";
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder().add("pageNum", currentNumber + "").build();
        final Request request = new Request.Builder()
                .post(body)
                .url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoing the increment makes a retry request the same page. loadMoreFail
                        // puts the adapter's footer into its failed state.
                        currentNumber--;
                        raffleEntityAdapter.loadMoreFail();
                    }
                });
            }
            @Override
            public void onResponse(Call call1, Response response) throws IOException {
                String str = response.body().string();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(str);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                // The paging fields are rewritten from this response before the UI step reads
                // them.
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject jsonObject2 = jsonObject.getAsJsonObject("pageable");
                currentNumber = jsonObject2.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                Gson gson = new Gson();
                List<BrowseRaffle> browseRaffleEntities = gson.fromJson(jsonArray.toString(), new TypeToken<List<BrowseRaffle>>() {
                }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the rows. The first branch also clears isLoadMore,
                        // which was true when the response said more pages exist.
                        if (isLoadMore) {
                            isLoadMore = false;
                            raffleEntityAdapter.addData(browseRaffleEntities);

                        } else {
                            raffleEntityAdapter.addData(browseRaffleEntities);
                        }
                        // On the last page, loadMoreEnd(true) stops further load-more requests.
                        // Otherwise loadMoreComplete lets the next scroll to the end trigger
                        // another request.
                        if (isLastPage) {
                            raffleEntityAdapter.loadMoreEnd(true);
                        } else {
                            raffleEntityAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the creation screen (code 100) resets the paging fields to
        // their initial values and refetches, so the new raffle shows up.
        if(requestCode == 100 && resultCode == RESULT_OK){
            totalPage = 0;
            currentNumber = 0;
            isLoadMore = true;
            isLastPage = true;
            getData();
        }
    }
}
