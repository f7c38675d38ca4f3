/*
 * Shows a sales summary for one query and a category list that the user can drill into by
 * attribute. The caller's summary, category rows, query parameters and pay-type totals fill labels
 * and a RecyclerView. Tapping the total-sales label opens a pay-type dialog. Tapping a category
 * row opens a popup whose choice posts the query parameters to the server. The reply swaps the
 * data, mode and click listener of one shared adapter, and later taps lead back to the top-level
 * list.
 */
package com.selretix.clothjxc.salestatistics;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.SaleBscInfo;
import com.selretix.clothjxc.bean.SaleStatisticsByPayType;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SaleFragmentBasic extends Fragment {


    /**
     * The one adapter behind the category list. Every drill-down step reuses it, changing its
     * data, type and click listener instead of creating a new adapter.
     */
    SaleStatisticsAdapter first;
    /**
     * Top-level category rows. Request callbacks put their results in locals, so this field keeps
     * the top-level list that "back" and the return taps restore.
     */
    ArrayList<StockStatistics> stockStatistics;
    SaleBscInfo saleBscInfo;
    ArrayList<SaleStatisticsByPayType> saleStatisticsByPayTypes;
    /**
     * Shops, time range and user for the current query, sent again with every detail request.
     */
    SaleStatisticsPara saleStatisticsPara;
    Gson gson=new Gson();
    /**
     * Used wherever Timestamp values are written or read: the saved and restored parameters, and
     * the time and user form fields. The registered TimestampTypeAdapter and date format give them
     * one consistent text form.
     */
    Gson myGson=new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Top-level category most recently drilled into. Both request methods set it, and
     * setPopupMenu1 sends it as the parent category of a second-level request.
     */
    String first_category ;

    /** The system recreates the fragment through this constructor; onCreate then restores its data. */
    public SaleFragmentBasic() {
    }

    /**
     * All data is passed in directly rather than through arguments, so the fragment holds the
     * caller's lists and mutates the stockStatistics items in onCreateView. onSaveInstanceState
     * keeps a copy for a recreated fragment.
     */
    public SaleFragmentBasic(SaleBscInfo saleBscInfo,ArrayList<StockStatistics> stockStatistics,SaleStatisticsPara saleStatisticsPara,ArrayList<SaleStatisticsByPayType> saleStatisticsByPayTypes) {
        this.saleBscInfo=saleBscInfo;
        this.stockStatistics=stockStatistics;
        this.saleStatisticsPara=saleStatisticsPara;
        this.saleStatisticsByPayTypes=saleStatisticsByPayTypes;
    }
    /**
     * Only forwards to the constructor and sets no arguments bundle, so the data survives
     * recreation only through the onSaveInstanceState and onCreate pair.
     */
    public static SaleFragmentBasic newInstance(SaleBscInfo saleBscInfo,ArrayList<StockStatistics> stockStatistics,SaleStatisticsPara saleStatisticsPara,ArrayList<SaleStatisticsByPayType> saleStatisticsByPayTypes) {
        SaleFragmentBasic fragment = new SaleFragmentBasic( saleBscInfo,stockStatistics,saleStatisticsPara,saleStatisticsByPayTypes);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the constructor's fields stay. After recreation
        // the no-argument constructor left them null, so they are rebuilt from the JSON strings.
        // The keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            saleBscInfo = gson.fromJson(savedInstanceState.getString("saleBscInfo"), SaleBscInfo.class);
            stockStatistics = gson.fromJson(savedInstanceState.getString("stockStatistics"), new TypeToken<ArrayList<StockStatistics>>(){}.getType());
            // Must use myGson, as the save side does, so the Timestamp fields are read in the same
            // format they were written.
            saleStatisticsPara = myGson.fromJson(savedInstanceState.getString("saleStatisticsPara"), SaleStatisticsPara.class);
            saleStatisticsByPayTypes = gson.fromJson(savedInstanceState.getString("saleStatisticsByPayTypes"), new TypeToken<ArrayList<SaleStatisticsByPayType>>(){}.getType());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each object is stored as a JSON string under the key that onCreate reads back.
        outState.putString("saleBscInfo", gson.toJson(saleBscInfo));
        outState.putString("stockStatistics", gson.toJson(stockStatistics));
        outState.putString("saleStatisticsPara", myGson.toJson(saleStatisticsPara));
        outState.putString("saleStatisticsByPayTypes", gson.toJson(saleStatisticsByPayTypes));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fills the summary labels from saleBscInfo, then builds the category list that every
        // later drill-down step reuses.
        View view=inflater.inflate(R.layout.fragment_sale_basic, container, false);
        TextView tv_orders_num=view.findViewById(R.id.tv_orders_num);
        TextView tv_units_number=view.findViewById(R.id.tv_units_number);
        TextView tv_discount_money=view.findViewById(R.id.tv_discount_money);
        BigDecimal sum=BigDecimal.ZERO;
        for (StockStatistics s:stockStatistics){
            sum=sum.add(s.getCost_price());
            s.setCost_price(BigDecimal.valueOf(-999));
        }
        TextView tv_total_sale_price=view.findViewById(R.id.tv_total_sale_price);
        // Tapping the total-sales label opens the breakdown by pay type built in showPayType.
        tv_total_sale_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayType();
            }
        });
        TextView tv_vip_discount_money=view.findViewById(R.id.tv_vip_discount_money);
        TextView tv_vip_coupon=view.findViewById(R.id.tv_vip_coupon);


        tv_orders_num.setText("销售单数："+saleBscInfo.getOrder_number());
        // A null total amount is shown as "0" instead of the text "null". Money values go through
        // TypeChange.DecimalToString.
        tv_units_number.setText("销售件数："+ (saleBscInfo.getTotal_amount()==null?"0":saleBscInfo.getTotal_amount()));
        tv_total_sale_price.setText("销售额："+ TypeChange.DecimalToString(saleBscInfo.getSale_price())+"折扣："+ TypeChange.DecimalToString(saleBscInfo.getVipDiscount()));
        tv_discount_money.setText("折扣金额："+ TypeChange.DecimalToString(saleBscInfo.getDiscountMoney()));
        tv_vip_discount_money.setText("会员折扣："+ TypeChange.DecimalToString(saleBscInfo.getVipDiscount()));
        tv_vip_coupon.setText("使用优惠积分："+ TypeChange.DecimalToString(saleBscInfo.getVipCoupon()));

        //初始化销售统计;
        RecyclerView rv_first_category=view.findViewById(R.id.rv_first_category);
        // The adapter starts in mode 0 over the top-level list, and a row tap opens the
        // first-level popup.
        first=new SaleStatisticsAdapter(R.layout.item_sale_satistics,stockStatistics,0,getContext());
        first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                 setPopupMenu(adapter,view,position);
            }
        });
        rv_first_category.setAdapter(first);
        // The header is inflated from the row layout so its columns line up with the rows.
        // Clearing the compound drawables of its category text leaves the header without the row's
        // icon.
        View headerView= LayoutInflater.from(getContext()).inflate(R.layout.item_sale_satistics,null);
        TextView tv_headerView=headerView.findViewById(R.id.tv_category);
        tv_headerView.setCompoundDrawables(null, null, null, null);
        first.setHeaderView(headerView);
        rv_first_category.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false));
        rv_first_category.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

        return view;
    }

    /**
     * Builds the dialog text one line per pay-type entry and shows it right away.
     */
    private void showPayType(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("支付方式分类统计");
        String mes="";
        // Types 1, 2 and 3 each add a fixed label with the amount and "元". Any other type adds
        // nothing, and an empty list gives an empty message.
        for(SaleStatisticsByPayType s:saleStatisticsByPayTypes){
            switch (s.getType()){
                case 1:
                    mes=mes+"其            他："+ TypeChange.DecimalToString(s.getMoney())+"元\n";
                    break;
                case 2:
                    mes=mes+"现            金："+ TypeChange.DecimalToString(s.getMoney())+"元\n";
                    break;
                case 3:
                    mes=mes+"微信/支付宝："+ TypeChange.DecimalToString(s.getMoney())+"元\n";
                    break;
            }
        }
        builder.setMessage(mes);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * First-level popup for a top-level category row. The chosen item decides the type code sent
     * to saleByAttr.
     */
    private void setPopupMenu(BaseQuickAdapter adapter,View view,int position){
        // The preference map supplies the display names for the color and size attributes. They
        // are written onto menu items 0 and 1, so the menu resource must keep those two items
        // first.
        Map<String,String> map= MySharePreference.getAttr();
        PopupMenu popupMenu=new PopupMenu(getContext(),view);
        popupMenu.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        popupMenu.getMenuInflater().inflate(R.menu.sale_sta_detail,popupMenu.getMenu());
        popupMenu.getMenu().getItem(0).setTitle(map.get("color"));
        popupMenu.getMenu().getItem(1).setTitle(map.get("size"));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Type codes sent: color 1, size 2, style 3, category 4. Codes 1 to 3 lead to an
                // attribute detail list, and 4 leads to a list of second-level categories.
                switch (item.getItemId()){
                    case  R.id.color:
                        Log.d("TAG", "onMenuItemClick: color");
                        // The adapter and position come from the clicked row, captured from the
                        // method parameters, so the row's category becomes the query category.
                        getSaleDetailByAttr(((StockStatistics) adapter.getData().get(position)).getCategory(),1);
                        break;
                    case  R.id.style:
                        Log.d("TAG", "onMenuItemClick: style");
                        getSaleDetailByAttr(((StockStatistics) adapter.getData().get(position)).getCategory(),3);
                        break;
                    case  R.id.size:
                        Log.d("TAG", "onMenuItemClick: size");
                        getSaleDetailByAttr(((StockStatistics) adapter.getData().get(position)).getCategory(),2);
                        break;
                    case  R.id.category:
                        Log.d("TAG", "onMenuItemClick: category");
                        getSaleDetailByAttr(((StockStatistics) adapter.getData().get(position)).getCategory(),4);
                        break;


                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Second-level popup for rows of a category breakdown. Its requests send first_category as the
     * parent and the clicked row's category as the child.
     */
    private void setPopupMenu1(BaseQuickAdapter adapter,View view,int position){
        PopupMenu popupMenu=new PopupMenu(getContext(),view);
        popupMenu.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        // Unlike setPopupMenu, this popup keeps the item titles from the menu resource.
        popupMenu.getMenuInflater().inflate(R.menu.sale_sta_detail2,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case  R.id.color:
                        Log.d("TAG", "onMenuItemClick: color");
                        getSaleDetailByAttr2(first_category,((StockStatistics) adapter.getData().get(position)).getCategory(),1);
                        break;
                    case  R.id.style:
                        Log.d("TAG", "onMenuItemClick: category");
                        getSaleDetailByAttr2(first_category,((StockStatistics) adapter.getData().get(position)).getCategory(),3);
                        break;
                    case  R.id.size:
                        Log.d("TAG", "onMenuItemClick: size");
                        getSaleDetailByAttr2(first_category,((StockStatistics) adapter.getData().get(position)).getCategory(),2);
                        break;
                    // Restores the state onCreateView built: top-level list, mode 0 and the
                    // first-level popup on row taps.
                    case  R.id.back:
                        Log.d("TAG", "onMenuItemClick: category");
                        first.setType(0);
                        first.setNewData(stockStatistics);
                        first.notifyDataSetChanged();
                        first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                setPopupMenu(adapter,view,position);
                            }
                        });
                        break;

                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Posts one attribute or category breakdown for a top-level category. The reply replaces the
     * adapter's rows on the UI thread.
     */
    private void getSaleDetailByAttr(String category,int type){
        String url = Config.baseURL+"/api/statistics/saleByAttr";
        // Stored before the request so that, if the reply is a category breakdown, setPopupMenu1
        // can send this value as the parent.
        first_category=category;
        // Shop ids go through plain gson. The times and user go through myGson so Timestamps use
        // the same format as the saved state. The type code is sent as a decimal string.
        FormBody requestBody=new FormBody.Builder().
                add("shopids",gson.toJson(saleStatisticsPara.getShopids())).
                add("time_start",myGson.toJson(saleStatisticsPara.getTimestamp_start())).
                add("time_end",myGson.toJson(saleStatisticsPara.getTimestamp_end())).
                add("user",myGson.toJson(saleStatisticsPara.getUserEntity())).
                add("category",category).
                add("type", Integer.toString(type)).
                build();
        // Each call builds a new client. The token from preferences travels in the jwtToken
        // header.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is a JSON object whose "saleInfo" value holds the list as a JSON
                // string. So it is parsed twice, and the cast needs that value to be a string.
                String jsonResponse=response.body().string();
                Map map=gson.fromJson(jsonResponse,Map.class);
                Log.d("TAG", "onResponse: " +jsonResponse);
                // This local shadows the field, so the top-level list stays intact. That is why
                // the listeners below use SaleFragmentBasic.this.stockStatistics to go back.
                ArrayList<StockStatistics> stockStatistics=gson.fromJson((String) map.get("saleInfo"),new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                // The callback runs on an OkHttp background thread. Once the fragment is detached,
                // getActivity is null and the reply is dropped. Otherwise the adapter changes run
                // on the UI thread.
                FragmentActivity activity=getActivity();
                if(activity==null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Attribute detail uses mode 1, and tapping any row returns to the
                        // top-level list with the first-level popup. Example: choosing color on
                        // row "X" sends type 1, shows X's color rows, and one tap goes back.
                        if(type==1||type==2||type==3){
                            first.setType(1);
                            first.setNewData(stockStatistics);
                            first.notifyDataSetChanged();
                            first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    first.setType(0);
                                    first.setNewData(SaleFragmentBasic.this.stockStatistics);
                                    first.notifyDataSetChanged();
                                    first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            setPopupMenu(adapter,view,position);
                                        }
                                    });

                                }
                            });
                        }else {
                            // A category breakdown, type 4, is shown in mode 0 like the top level.
                            // Tapping a sub-row opens setPopupMenu1, with first_category still
                            // holding this request's category.
                            first.setType(0);
                            first.setNewData(stockStatistics);
                            first.notifyDataSetChanged();
                            first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                                    setPopupMenu1(adapter,view,position);

                                }
                            });
                        }


                    }
                });
            }

        });

    }

    /**
     * Posts an attribute breakdown for one second-level category under a parent category.
     */
    private void getSaleDetailByAttr2(String category,String secondCategory,int type){
        String url = Config.baseURL+"/api/statistics/saleByAttr2";
        // Callers pass first_category itself, so this assignment keeps the value it already had.
        first_category=category;
        FormBody requestBody=new FormBody.Builder().
                add("shopids",gson.toJson(saleStatisticsPara.getShopids())).
                add("time_start",myGson.toJson(saleStatisticsPara.getTimestamp_start())).
                add("time_end",myGson.toJson(saleStatisticsPara.getTimestamp_end())).
                add("user",myGson.toJson(saleStatisticsPara.getUserEntity())).
                add("firstCategory",category).
                add("secondCategory",secondCategory).
                add("type", Integer.toString(type)).
                build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonResponse=response.body().string();
                Map map=gson.fromJson(jsonResponse,Map.class);
                Log.d("TAG", "onResponse: " +jsonResponse);
                // Same double parse and same shadowing local as in getSaleDetailByAttr.
                ArrayList<StockStatistics> stockStatistics=gson.fromJson((String) map.get("saleInfo"),new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                FragmentActivity activity=getActivity();
                if(activity==null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Results always show in mode 1. A tap goes straight back to the top-level
                        // list, not to the second-level list it came from.
                        first.setType(1);
                        first.setNewData(stockStatistics);
                        first.notifyDataSetChanged();
                        first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                                    first.setType(0);
                                    first.setNewData(SaleFragmentBasic.this.stockStatistics);
                                    first.notifyDataSetChanged();
                                    first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            setPopupMenu(adapter,view,position);
                                        }
                                    });
                                }
                            });
                    }
                });
            }
        });
    }
}
