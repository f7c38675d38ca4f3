/*
 * Builds the app's home screen. It shows a three-column grid of menu buttons drawn from the
 * AllUserPermissionItem permission tree, shortcut buttons, account and user labels, an image
 * carousel, a daily sales line, an alert badge and a banner ad sized to the space left on screen.
 * onCreateView restores the tree from saved state, calls screenAdapt to size the panels and decide
 * on the ad, wires every listener, then calls getData. getData's reply is parsed on an OkHttp
 * thread and applied to views on the UI thread. The grid's list userPermissionItems_main_button is
 * the adapter's own data list, so item clicks, BacktoUP and the Back key all clear and refill it
 * in place and then notify the adapter. screenAdapt sets the size field before getData sends it,
 * so that call order matters.
 */
package com.selretix.clothjxc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.AccountChooseActivity;
import com.selretix.clothjxc.AlertInfoActivity;
import com.selretix.clothjxc.CustomerServiceActivity;
import com.selretix.clothjxc.DailySaleActivity;
import com.selretix.clothjxc.HelpActivity;
import com.selretix.clothjxc.MyWebViewActivity;
import com.selretix.clothjxc.PurchaseOrderCreateActivity;
import com.selretix.clothjxc.QRCodeActivity;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.RetailActivity;
import com.selretix.clothjxc.WholesaleActivity;
import com.selretix.clothjxc.bean.AccountAvailable;
import com.selretix.clothjxc.bean.LunbotuEntity;
import com.selretix.clothjxc.bean.SaleBscInfo;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.MainButtonAdapter;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.ScreenUtil;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds view references found once in onCreateView; the network callbacks write to them later, so
 * they are kept as fields rather than locals.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    /**
     * Screen size in dp and px, filled by screenAdapt. normalHeight is the width in dp times 5/3,
     * and the screen height left over beyond it goes to the ad container.
     */
    float screenWidthdp;
    float screenHeightdp;
    float screenWidthpx;
    float screenHeightpx;
    int normalWidth;
    float normalHeight;
    CardView cv_banner;
    FrameLayout fl_container_ad;
    CardView cv_button;
    private Context mContext;
    private HomeViewModel homeViewModel;
    /**
     * Time of the last Back press that showed the exit toast. It starts at view creation, so a
     * Back press within 3 s of the view being built finishes the activity at once.
     */
    private long first_exit_time;

    /**
     * Same list object the adapter was built with, so it must be changed in place (clear plus
     * addAll) and never reassigned for the grid to follow it.
     */
    List<UserPermissionItem> userPermissionItems_main_button;
    TextView tv_account_info;
    TextView tv_user_info;
    ImageView iv_change_account;
    ImageView iv_customer_service;
    ImageView iv_alert_info;
    ImageView iv_help;
    TextView tv_sell_summary;
    TextView tv_alert_num;

    ConstraintLayout cl_account_info;
    Banner banner;

    MainButtonAdapter mainButtonAdapter;
    /**
     * Permission tree for the current account; replaced by a copy rebuilt from JSON when saved
     * state exists.
     */
    AllUserPermissionItem allUserPermissionItem = AllUserPermissionItem.getInstance();

    private TTAdNative mTTAdNative;
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    private TTNativeExpressAd mTTAd;
    private TTAdDislike mTTAdDislike;

    /**
     * Plain Gson, used for every server reply and for saving the permission tree.
     */
    Gson gson = new Gson();
    /**
     * Gson that reads and writes Timestamp through TimestampTypeAdapter, with dates as yyyy-MM-dd
     * HH:mm:ss.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();

   TextView tv_fast_purchase;
   TextView tv_fast_deliver;
   TextView tv_fast_retail;

   ImageView iv_show_account_qrcode;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the view model and its live data outlive a configuration
        // change that rebuilds the view.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        first_exit_time = System.currentTimeMillis();
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        cv_banner = root.findViewById(R.id.fl_first_page_banner);
        fl_container_ad = root.findViewById(R.id.fl_container_ad);
        cv_button = root.findViewById(R.id.cv_main_button);
        // The root view must be focusable and hold focus, or the key listener below never receives
        // Back.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        // Rebuilds the tree from the JSON that onSaveInstanceState stored under allpermissionitem;
        // from then on this fragment uses that copy, not the singleton instance.
        if (savedInstanceState!=null){
            Log.d(TAG, "onCreateView: "+savedInstanceState.getString("allpermissionitem"));
            String s = savedInstanceState.getString("allpermissionitem");
            allUserPermissionItem = gson.fromJson(s,AllUserPermissionItem.class);
        }
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key-up event, so each press runs once even though both down and
                // up events are delivered.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The last item of the current grid tells which level is shown. Type -1
                        // marks a "back" entry, so Back climbs one level instead of leaving. An
                        // empty grid is the top level.
                        UserPermissionItem userPermissionItem = mainButtonAdapter.getData().isEmpty() ? null : mainButtonAdapter.getData().get(mainButtonAdapter.getData().size() - 1);
                        if (userPermissionItem != null && userPermissionItem.getType()==-1){
                            BacktoUP(userPermissionItem.getParentId());
                            Log.d(TAG, "onKey: 拦截返回按键");
                        } else{
                            // Two presses within 3000 ms exit. Example: last toast at 5000 ms,
                            // press at 10000 gives 5000 ≥ 3000, so the toast shows and the time
                            // becomes 10000; a press at 11500 gives 1500 and finishes the
                            // activity.
                            if ( System.currentTimeMillis() - first_exit_time >= 3000) {
                                first_exit_time = System.currentTimeMillis();
                                Toast.makeText(getContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                            } else {
                                getActivity().finish();
                            }
                        }

                        // Back is consumed in every branch, whether it climbed a level, showed the
                        // toast or finished.
                        return true;
                    }
                }
                // Other keys and key-down events fall through to default handling.
                return false;
            }
        });

        // Bound to the view lifecycle, so updates stop once the view is destroyed. A changeType of
        // 1 leaves the carousel as it is; any other value rebuilds it.
        homeViewModel.getHomeLiveData().observe(getViewLifecycleOwner(), new Observer<HomeLiveData>() {
            @Override
            public void onChanged(HomeLiveData homeLiveData) {

                if (homeLiveData.changeType!=1){
                    setBanner(homeLiveData.getLunbotuEntities());
                }

            }
        });
        //TODO 下面开始准备界面
        RecyclerView rv_button = root.findViewById(R.id.rv_main_button);

        // Level 0 is the top of the tree; the returned list becomes the grid's backing list.
        userPermissionItems_main_button = allUserPermissionItem.getUserPermissionIem(0);
        //初始化控件参数
        screenAdapt(userPermissionItems_main_button.size());

        mainButtonAdapter = new MainButtonAdapter(R.layout.item_main_button,userPermissionItems_main_button);
        mainButtonAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UserPermissionItem userPermissionItem =  (UserPermissionItem)adapter.getData().get(position);

                int id = userPermissionItem.getId();

                int parentId = userPermissionItem.getParentId();
                // Type 1 opens a submenu by refilling the grid with the children of id, type -1
                // climbs back, and any other type is a function screen.
                if (userPermissionItem.getType()==1){
                    Log.d(TAG, "onItemClick: 有下级菜单");
                    userPermissionItems_main_button.clear();
                    userPermissionItems_main_button.addAll(allUserPermissionItem.getUserPermissionIem(id));
                    Log.d(TAG, "onItemClick: "+userPermissionItems_main_button);
                    mainButtonAdapter.notifyDataSetChanged();
                }else if (userPermissionItem.getType() == -1){
                    BacktoUP(parentId);
                }else{
                    Log.d(TAG, "onItemClick: 具体功能");
                    try {
                        // getCreate_activity must hold a full class name; if no such class exists
                        // the stack trace is printed and nothing opens.
                        Class activity = Class.forName(((UserPermissionItem) adapter.getData().get(position)).getCreate_activity());
                        Intent intent = new Intent(getContext(),activity);
                        Bundle bundle = new Bundle();
                        // Launches from the grid send isNewCreated true and the item's id as
                        // activity_id; the shortcut buttons send the fixed ids 31, 11 and 21 the
                        // same way.
                        bundle.putBoolean("isNewCreated",true);
                        bundle.putInt("activity_id",userPermissionItem.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        rv_button.setAdapter(mainButtonAdapter);
        // Three columns: up to three buttons fill one row and four to six fill two, which matches
        // the height steps in screenAdapt.
        rv_button.setLayoutManager(new GridLayoutManager(getContext(),3,RecyclerView.VERTICAL,false));
        tv_account_info = root.findViewById(R.id.tv_account_info);
        tv_account_info.setText("账号："+allUserPermissionItem.getAccount_name());
        tv_user_info = root.findViewById(R.id.tv_user_info);
        tv_user_info.setText("用户："+allUserPermissionItem.getUser_name());
        iv_change_account = root.findViewById(R.id.iv_change_account);
        iv_customer_service = root.findViewById(R.id.iv_customer_service);

        iv_alert_info  =  root.findViewById(R.id.iv_alert_info);
        tv_sell_summary = root.findViewById(R.id.tv_sell_summary);
        iv_show_account_qrcode = root.findViewById(R.id.iv_show_account_qrcode);

        tv_fast_retail = root.findViewById(R.id.tv_fast_retail);
        tv_fast_retail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewCreated",true);
                bundle.putInt("activity_id",31);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Flags for whether top-level items 1, 2 and 3 are present; each missing one hides its
        // shortcut (purchase, deliver, retail in that order).
        boolean havaP= false,havaW = false, haveR = false;


            for (UserPermissionItem userPermissionItem:userPermissionItems_main_button){

                if (userPermissionItem.getId()==1){
                    havaP = true;
                }

                if (userPermissionItem.getId()==2){
                    havaW = true;
                }

                if (userPermissionItem.getId()==3){
                    haveR = true;
                }
            }

        tv_fast_purchase = root.findViewById(R.id.tv_fast_purchase);
            if (!havaP){
                tv_fast_purchase.setVisibility(View.GONE);
            }
            tv_fast_purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PurchaseOrderCreateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isNewCreated",true);
                    bundle.putInt("activity_id",11);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            tv_fast_deliver = root.findViewById(R.id.tv_fast_deliver);
            if (!havaW){
                tv_fast_deliver.setVisibility(View.GONE);
            }
            if (!haveR){
                tv_fast_retail.setVisibility(View.GONE);
            }

            // Second check, against the singleton itself: a shortcut also needs its function item
            // (11 purchase, 21 deliver, 31 retail). A shortcut stays visible only when both checks
            // pass. For example, if top-level id 1 is present but item 11 is absent, purchase is
            // still hidden and disabled.
            AllUserPermissionItem instance = AllUserPermissionItem.getInstance();

            if (instance.getUserPermissionItem(11)==null){
                tv_fast_purchase.setEnabled(false);
                tv_fast_purchase.setVisibility(View.GONE);
            }
            if (instance.getUserPermissionItem(21)==null){
                tv_fast_deliver.setEnabled(false);
                tv_fast_deliver.setVisibility(View.GONE);
            }
            if (instance.getUserPermissionItem(31)==null){
                tv_fast_retail.setEnabled(false);
                tv_fast_retail.setVisibility(View.GONE);
            }
            tv_fast_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),WholesaleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isNewCreated",true);
                    bundle.putInt("activity_id",21);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });


        banner = root.findViewById(R.id.banner);


        tv_alert_num = root.findViewById(R.id.tv_alert_num);
        // Hidden until getData reports a nonzero alert count.
        tv_alert_num.setVisibility(View.GONE);

        tv_alert_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browseAlertInfo();
            }
        });

            iv_alert_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        browseAlertInfo();
                }
        });
        iv_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),CustomerServiceActivity.class);
                startActivity(intent);
            }
        });
            iv_change_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAccount();

                }
            });

        iv_help = root.findViewById(R.id.iv_help);
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        cl_account_info = root.findViewById(R.id.cl_account_info);
        cl_account_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAccount();
            }
        });

        iv_show_account_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), QRCodeActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("title","示例进销存账号二维码");
                try {
                    // The account id is encrypted with MyAESUtil and passed as the url extra for
                    // the QR screen; if encryption throws, the screen still opens without that
                    // extra.
                    bundle.putString("url",MyAESUtil.Encrypt(allUserPermissionItem.getAccount_id(),"YOUR_AES_KEY_16B"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i.putExtras(bundle);

                startActivity(i);

            }
        });
        // Called after every view is found; its reply, run on the UI thread, writes to
        // tv_sell_summary, tv_alert_num and the view model.
        getData();
        return root;
    }

    /**
     * 选择可用账号动作
     */
    private void chooseAccount() {
        // Posts the stored token both as a form field and as the jwtToken header. On result 0 the
        // reply's account list opens the chooser; a network failure or any other result does
        // nothing visible.
        String url = Config.baseURL+"/api/account/allByToken";
        RequestBody formBody = new FormBody.Builder()
                .add("token", MySharePreference.getToken())
                .build();
        Request chooseABCRequest = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(chooseABCRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp thread. Only the UI part goes through runOnUiThread.
                // getActivity() is null if the fragment was detached before the reply arrived;
                // the reply is then dropped.
                String responsedata = response.body().string();
                // Gson reads the reply into a plain Map; values the server sends as strings stay
                // strings, which the casts below rely on.
                Map map = gson.fromJson(responsedata, Map.class);
                // result arrives as a JSON string, so it is cast and parsed; a missing or
                // non-numeric value throws here, on the OkHttp thread.
                int result = Integer.parseInt((String) map.get("result"));
                if (result == 0) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // accountAvailables is itself a JSON string inside the reply, hence
                            // the second parse into a list of AccountAvailable.
                            ArrayList<AccountAvailable> accountAvailables = gson.fromJson((String) map.get("accountAvailables"), new TypeToken<ArrayList<AccountAvailable>>() {}.getType());
                            Intent i = new Intent(getContext(), AccountChooseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("AvailableAccount", accountAvailables);
                            i.putExtras(bundle);
                            startActivity(i);
                            // Finishes the host activity after starting the chooser, so this home
                            // screen closes behind it.
                            getActivity().finish();

                        }
                    });

                }
            }
        });
    }

    /**
     * 浏览报警信息动作
     */
    private void browseAlertInfo() {
        Intent i = new Intent(getContext(), AlertInfoActivity.class);
        startActivity(i);
    }

    /**
     * Builds a fresh carousel adapter from the given list on every call. Glide loads each image
     * with corners rounded by 30 px, and addBannerLifecycleObserver ties the carousel to this
     * fragment's lifecycle.
     */
    private void setBanner(ArrayList<LunbotuEntity> lunbotuEntities){
        BannerImageAdapter bannerImageAdapter = new BannerImageAdapter<LunbotuEntity>(lunbotuEntities) {
            @Override
            public void onBindView(BannerImageHolder holder, LunbotuEntity data, int position, int size) {
                Glide.with(holder.itemView)
                        .load(data.getImage())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(holder.imageView);
            }
        };

        banner.setAdapter(bannerImageAdapter).addBannerLifecycleObserver(HomeFragment.this).setIndicator(new CircleIndicator(getContext()));
        //监听事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Clicks index into the same list captured here. An entry with empty content does
                // nothing; otherwise its content is opened as a URL in MyWebViewActivity.
                if (!TextUtils.isEmpty(lunbotuEntities.get(position).getContent())) {
                    Intent it = new Intent(getContext(), MyWebViewActivity.class);
                    Bundle build = new Bundle();
                    build.putString("url", lunbotuEntities.get(position).getContent());
                    it.putExtras(build);
                    startActivity(it);
                }
            }
        });
    }

    /**
     * 返回上一级菜单
     * @param parentId 上一级菜单id
     */
    private void BacktoUP(int parentId) {
        Log.d(TAG, "onItemClick: 返回上级");
        userPermissionItems_main_button.clear();
        userPermissionItems_main_button.addAll(allUserPermissionItem.getParentPermissionItem(parentId));
        Log.d(TAG, "onItemClick: "+userPermissionItems_main_button);
        mainButtonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //获取首页轮播图 通知 用户信息
    int size = 0;
    /**
     * Sends the size field as a form value; it is 0 until screenAdapt sets it to 1, which
     * onCreateView does before calling here. The reply carries lunbo, saleBscInfo, userEntity and
     * noticeNum, each a JSON string inside the outer object, so each needs its own parse.
     */
    private void getData() {
        String url = Config.baseURL + "/api/user/firstPage";


        RequestBody formBody = new FormBody.Builder()
                .add("size",Integer.toString(size))
                .build();

        Request chooseABCRequest = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(chooseABCRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Parsing happens on the OkHttp thread and only the view updates below move to the
                // UI thread; a detached fragment (null activity) drops the reply.
                String responsedata = response.body().string();
                Log.d(TAG, "onResponse: " + responsedata);
                Map map = gson.fromJson(responsedata, Map.class);

                ArrayList<LunbotuEntity> lunbotuEntities = gson.fromJson((String) map.get("lunbo"), new TypeToken<ArrayList<LunbotuEntity>>() {
                }.getType());

                SaleBscInfo saleBscInfo = gson.fromJson((String) map.get("saleBscInfo"), SaleBscInfo.class);
                UserEntity userEntity = gson.fromJson((String) map.get("userEntity"), UserEntity.class);
                // noticeNum arrives as a string; parsing it here means a missing value throws
                // before any view is touched.
                int alert = Integer.parseInt((String)map.get("noticeNum"));

                Log.d(TAG, "onResponse: "+responsedata);
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Hands the carousel list to the view model's live data, whose observer in
                        // onCreateView calls setBanner when notified.
                        homeViewModel.getHomeLiveData().setLunbotuEntities(lunbotuEntities);

                        // A null price or count is shown as zero. Example: 12 pieces for 358.50
                        // gives 今日销售：12件  358.50元.
                        BigDecimal sale_price = saleBscInfo.getSale_price()==null? BigDecimal.ZERO:saleBscInfo.getSale_price();
                        Long total_amount = saleBscInfo.getTotal_amount()==null?0L:saleBscInfo.getTotal_amount();

                        tv_sell_summary.setText("今日销售："
                                + total_amount.longValue() + "件  "
                                + sale_price + "元");
                        tv_sell_summary.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(),DailySaleActivity.class);
                                Bundle bundle = new Bundle();
                                // isNewCreated is false here, unlike the create screens opened
                                // from the grid and the shortcuts.
                                bundle.putBoolean("isNewCreated",false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        // A zero count hides the badge; any other count, negative included, is
                        // shown as text.
                        if (alert!=0){
                            tv_alert_num.setVisibility(View.VISIBLE);
                            tv_alert_num.setText(""+alert);
                        }else{
                            tv_alert_num.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Sizes the banner card, the button panel and the ad container from the screen metrics, and
     * decides whether to request an ad. buttonNumber is the number of top-level grid buttons.
     */
    public void screenAdapt(final int buttonNumber){

        screenWidthdp = ScreenUtil.getScreenWidthDp(getContext());
        screenHeightdp = ScreenUtil.getScreenHeightDp(getContext());
        screenWidthpx = ScreenUtil.getScreenWidthPixels(getContext());
        screenHeightpx = ScreenUtil.getScreenHeightPixels(getContext());
        normalHeight = screenWidthdp/3*5;
        Log.d(TAG, "screenAdapt: "+screenWidthdp);
        Log.d(TAG, "screenAdapt: "+screenHeightdp);
        Log.d(TAG, "screenAdapt: "+normalHeight);
        Log.d(TAG, "screenAdapt: "+screenHeightdp);

        ViewGroup.LayoutParams layoutParams = cv_banner.getLayoutParams();

        // Banner card: full width minus 20 dp converted to px, and half the screen width tall.
        // Example: 1080 px wide at density 3 gives 1020 by 540 px.
        layoutParams.width = (int) (screenWidthpx-ScreenUtil.getScreenDensity(getContext())*20);
        layoutParams.height = (int) (screenWidthpx/2);
        // Marks size as 1 for the getData request.
        size=1;
        layoutParams.width = (int) (screenWidthpx-ScreenUtil.getScreenDensity(getContext())*20);
        layoutParams.height = (int) (screenWidthpx/2);
        size=1;

        // Posted so it runs after layout, when getWidth and getHeight hold measured sizes; before
        // layout they are 0.
        cv_button.post(new Runnable() {
            @Override
            public void run() {

                //按钮行数越少，按钮区域高度放大越多
                if(buttonNumber<=3){
                    int width = cv_button.getWidth();
                    int height = cv_button.getHeight();
                    ViewGroup.LayoutParams layoutParams = cv_button.getLayoutParams();
                    layoutParams.width = width;
                    // Example: a measured height of 200 px becomes 600 px for up to three buttons,
                    // 300 px for four to six, and stays 200 px above six.
                    layoutParams.height = 3*height;
                    }else if (buttonNumber<=6){
                    int width = cv_button.getWidth();
                    int height = cv_button.getHeight();
                    ViewGroup.LayoutParams layoutParams = cv_button.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = 3*height/2;
                }else {
                    int width = cv_button.getWidth();
                    int height = cv_button.getHeight();
                    ViewGroup.LayoutParams layoutParams = cv_button.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                }
            }
        });




        // Space left beyond the normal layout height, truncated to whole dp. Example: 360 dp wide
        // and 760 dp high gives normalHeight 600 and adHeight 160.
        final int adHeight = (int)(screenHeightdp-normalHeight);

        fl_container_ad.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: "+fl_container_ad.getHeight());
            }
        });
        // Below 45 dp the ad container keeps its laid-out height. Otherwise it gets the remaining
        // height in px (160 dp at density 3 becomes 480 px), and an ad is requested only for
        // accounts whose type is not 4, outside debug mode, and when shouldLoadAd allows.
        if(adHeight>=45)
        {   fl_container_ad.getLayoutParams().height = (int)((screenHeightdp-normalHeight)*ScreenUtil.getScreenDensity(getContext()));
            Log.d(TAG, "screenAdapt: "+(screenHeightdp-normalHeight)*ScreenUtil.getScreenDensity(getContext()));
            Log.d(TAG, "screenAdapt: "+allUserPermissionItem.getAccount_type());
            if (allUserPermissionItem.getAccount_type()!=4&&!Config.is_debug&&shouldLoadAd()){
                Log.d(TAG, "screenAdapt: 加载广告");
                loadAd(adHeight);
            }

        }else{
            Log.d(TAG, "screenAdapt: 不加载广告");
        }
    }

    /**
     * Picks an ad slot by height band: 45 to 79 dp asks for a 45 dp ad, 80 to 139 dp for 75 dp,
     * and 140 dp and up for 130 dp from the second code id, each 20 dp narrower than the screen.
     * screenAdapt calls it only with 45 or more, so one band always matches.
     */
    private void loadAd(final int adHeight) {
        Log.d(TAG, "loadAd: "+adHeight);
        AdSlot adSlot = null;
        if (adHeight>=45&&adHeight<80) {
            Log.d(TAG, "loadAd: YOUR_BANNER_CODE_ID_1");
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_BANNER_CODE_ID_1")
                    .setSupportDeepLink(true)
                    .setAdCount(3)
                    .setExpressViewAcceptedSize(screenWidthdp-20, 45)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
            Log.d(TAG, "loadAd: 0");
        }
        if (adHeight>=80&&adHeight<140) {
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_BANNER_CODE_ID_1")
                    .setSupportDeepLink(true)
                    .setAdCount(3)
                    .setExpressViewAcceptedSize(screenWidthdp-20, 75)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
            Log.d(TAG, "loadAd: 1size:");
        }

        if (adHeight>=140) {
            Log.d(TAG, "loadAd: YOUR_BANNER_CODE_ID_2");
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_BANNER_CODE_ID_2")
                    .setSupportDeepLink(true)
                    .setAdCount(3)
                    .setExpressViewAcceptedSize(screenWidthdp-20, 130)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
            Log.d(TAG, "loadAd: 2");
        }



        // Three ads are asked for, but only the first is rendered and shown.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext());

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "onNativeExpressAdLoad: 加载广告失败"+s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d(TAG, "onNativeExpressAdLoad: 加载广告成功");
                // The first ad rotates its content every 30,000 ms as set below.
                TTNativeExpressAd mTTAd = ads.get(0);
                                  // 广告获取成功
                 mTTAd.setSlideIntervalTime(30*1000);
                    // 返回多个就只获取一个当显示
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {}

                    @Override
                    public void onAdShow(View view, int type) {}

                    @Override
                    public void onRenderFail(View view, String msg, int code) {}

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view replaces whatever the container held, so a new render
                        // never stacks a second ad.
                        fl_container_ad.removeAllViews();
                        fl_container_ad.addView(view);
                    }

                    @Override
                    public void onAdDismiss() {}
                });
                ads.get(0).setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        fl_container_ad.removeAllViews();
                        Log.d(TAG, "onSelected: 关闭广告");
                        // Closing the ad pauses ads for two days: now plus 2*24*60*60*1000 =
                        // 172,800,000 ms, which shouldLoadAd compares against. The long suffix on
                        // the last factor makes the final product a long.
                        MySharePreference.setBannerStopTime(System.currentTimeMillis()+2*24*60*60*1000L);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                // Nothing shows until rendering succeeds and onRenderSuccess adds the view.
                ads.get(0).render();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole permission tree as JSON so that onCreateView can rebuild the grid when
        // the view is recreated.
        outState.putString("allpermissionitem",gson.toJson(allUserPermissionItem));
    }
    //返回是否需要加载广告
    public boolean shouldLoadAd(){
        // Without Config.isHuawei this always allows ads. With it, a stored stop time of 0 means
        // the ad was never closed and allows ads, a stop time still in the future blocks them, and
        // once it has passed ads load again. Example: closed at T with the stop at T plus two
        // days, a check one day later returns false and one three days later returns true.
        Log.d(TAG, "shouldLoadAd: 检查是否需要加载广告");
        if (Config.isHuawei){
            //华为需要查看广告关闭时间 如果为0则说明没有关闭过广告
            Log.d(TAG, "shouldLoadAd: "+MySharePreference.getBannerStopTime());
            if (MySharePreference.getBannerStopTime()==0){
                return true;
            }
            //广告暂停截止时间未到则不加载广告
            if (System.currentTimeMillis()<MySharePreference.getBannerStopTime()){
                return false;
            }
        }
        return true;
    }
}
