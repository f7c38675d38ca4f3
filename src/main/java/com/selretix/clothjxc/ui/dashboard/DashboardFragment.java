/*
 * Shows a paged list of shared products fetched from the server, filtered by top-level category,
 * search text and supplier and sorted by one of three toggles. onResume either blocks the screen
 * with a dialog or wires up the sort labels, the category row, the product list and the buttons,
 * and then requests the first page. Every filter or sort change rewrites the shared fields
 * (firstCategory, searchCondition, supplierId, rankMode) and refetches from the browse endpoint
 * when searchCondition is empty and from the search endpoint otherwise. Each first-page response
 * installs a load-more listener that steps currentNumber and appends later pages. Results from the
 * search, supplier and vshop screens return through onActivityResult under request codes 200, 300
 * and 100.
 */
package com.selretix.clothjxc.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.BrowseSupplierActivity;
import com.selretix.clothjxc.FillAddressActivity;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.SearchShareProductActivity;
import com.selretix.clothjxc.VShopActivity;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.bean.VshopEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.customservice.CustomerService;
import com.selretix.clothjxc.customservice.CustomerServiceAdapter;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.vshop.ChooseShareProduct;
import com.selretix.clothjxc.vshop.ChooseShareProductAdapter;
import com.selretix.clothjxc.vshop.ShareProductCategoryAdapter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DashboardFragment extends Fragment {

    /**
     * Set in onCreateView and used as the context for the confirmation dialog in the product
     * list's choose handler.
     */
    Context mContext;
    ShareProductCategoryAdapter shareProductCategoryAdapter;
    ArrayList<ShareProductCategoryEntity> shareProductCategoryEntities;
    CustomerServiceAdapter customerServiceAdapter;
    List<CustomerService> customerServices = new ArrayList<>();
    /**
     * Sent as "supplierId" with every list request; -1 is the value it starts with and the value
     * the clear icon restores, and onActivityResult(300) replaces it with the chosen supplier's
     * id.
     */
    Long supplierId = -1L;
    /**
     * Holds 0 until onActivityResult(100) stores the id of the vshop that was picked, just before
     * chooseProduct sends it.
     */
    Long vshopId = 0L;
    ChooseShareProductAdapter chooseShareProductAdapter;
    /**
     * The product whose row button was tapped last. It is kept across the VShopActivity round trip
     * so that onActivityResult(100) can submit that same product.
     */
    ChooseShareProduct chooseShareProduct;
    /**
     * 当前第一分类位置
     */
    int firstCategoryPosition = -1;

    boolean isAllCategory = true;


    /**
     * Name of the selected top-level category, sent as "firstCategory"; an empty string is written
     * whenever "all categories" is selected again.
     */
    String firstCategory = "";
    /**
     * Sent with every list request alongside firstCategory; no code in this class ever assigns it.
     */
    String secondCategory = "";
    /**
     * An empty value selects browse mode and a non-empty value selects search mode for every
     * refetch. It is set from the search screen's result and emptied by the clear button.
     */
    String searchCondition = "";
    /**
     * One of the six sort constants below. It starts at comprehensiveDsc, which matches
     * comprehensive_rank starting at 1.
     */
    int rankMode = 2;
    /**
     * Copied from each response's totalPages.
     */
    int totalPage = 0;
    /**
     * Zero-based page index taken from the response's pageable.pageNumber. The load-more listener
     * increments it before requesting the next page, and onLoadMoreFailed decrements it again.
     */
    int currentNumber = 0;

    /**
     * Both flags come from the response's "last" field and are always opposites after a response;
     * isLastPage decides whether loading more ends or stays open.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    /**
     * The sort codes come in pairs, one pair per key: odd values ascend and even values descend,
     * for comprehensive (1/2), sale amount (3/4) and sale price (5/6).
     */
    public static final int comprehensiveAsc = 1;
    public static final int comprehensiveDsc = 2;
    public static final int saleAmountAsc = 3;
    public static final int saleAmountDsc = 4;
    public static final int salePriceAsc = 5;
    public static final int salePriceDsc = 6;

    Gson gson = MyGson.getGson();

    /**
     * Toggle state for each sort label, 0 for ascending and 1 for descending. A click flips its
     * own toggle and zeroes the other two, so switching to another key always starts it at
     * descending.
     */
    int comprehensive_rank = 1;
    int sale_amount_rank = 0;
    int sale_price_rank = 0;

    private static final String TAG = "DashboardFragment";
    private DashboardViewModel dashboardViewModel;
    RecyclerView rv_category;
    TextView tv_all_category;
    RecyclerView rv_product_list;


    TextView tv_comprehensive_rank;
    TextView tv_sale_amount_rank;
    TextView tv_sale_price_rank;
    TextView tv_search;
    TextView btn_clear;
    TextView btn_choose_supplier;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout and caches the views. Adapters and listeners are built in
        // onResume, so they are rebuilt every time the fragment resumes.
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        rv_category = root.findViewById(R.id.rv_category);
        mContext = getContext();
        rv_product_list = root.findViewById(R.id.rv_product);
        tv_comprehensive_rank = root.findViewById(R.id.tv_comprehensive_rank);
        tv_sale_amount_rank = root.findViewById(R.id.tv_sale_amount_rank);
        tv_sale_price_rank = root.findViewById(R.id.tv_sale_price_rank);
        tv_all_category = root.findViewById(R.id.tv_all_category);
        tv_search = root.findViewById(R.id.tv_search);
        btn_clear = root.findViewById(R.id.btn_clear);
        btn_choose_supplier = root.findViewById(R.id.tv_choose_supplier);
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        //首先判断有没有设置账号类型和地址
        Log.d(TAG, "onResume: "+AllUserPermissionItem.getInstance().getRunType());
        // A run type of -1 means the account type and address are not set yet. In that case
        // nothing is initialised and no products are requested until a later resume finds the
        // value changed.
        if(AllUserPermissionItem.getInstance().getRunType() == -1)
        {
            // The dialog offers a choice between going to FillAddressActivity and cancelling.
            // Cancelling leaves the list empty and unwired.
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setTitle("完善账号信息");
            builder.setMessage("没有设置账号类别和地址，暂时无法查看代卖商品");
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent=new Intent(getContext(), FillAddressActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancellable, so back or an outside tap cannot dismiss it; one of the two buttons
            // has to be chosen.
            builder.setCancelable(false);
            builder.show();
        }
        else
        {
            // initCategoryRV has to run before initTV: the "all categories" handler and
            // onActivityResult(200) call notifyDataSetChanged on the category adapter that it
            // creates.
            initRank();
            initCategoryRV();
            initShareProductRV();
            // initCategoryRV already ends with the same request, so a normal resume sends the
            // browse request twice with identical parameters.
            getHallShareProduct();
            initTV();
        }
    }

    private void initTV() {
        // The "all categories" label starts highlighted, matching firstCategoryPosition -1, where
        // no category chip is highlighted.
        tv_all_category.setBackgroundResource(R.drawable.shape_outline);

        tv_all_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all_category.setBackgroundResource(R.drawable.shape_outline);
                // Setting -1 and notifying the adapter makes the convert callback paint every chip
                // as unselected.
                firstCategoryPosition = -1;
                shareProductCategoryAdapter.notifyDataSetChanged();
                firstCategory = "";
                // The same two-way choice appears after every filter or sort change: an empty
                // searchCondition refetches from the browse endpoint, and any other text repeats
                // the search with the current filters.
                if(TextUtils.isEmpty(searchCondition))
                {
                    getHallShareProduct();
                }
                else
                {
                    searchProduct(searchCondition);
                }
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goSearchIntent = new Intent(getContext(), SearchShareProductActivity.class);
                // The result comes back in onActivityResult under code 200 and carries the search
                // text in the "searchCondition" extra.
                startActivityForResult(goSearchIntent,200);
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing always refetches through browse, since searchCondition is now empty;
                // the category and supplier filters are kept.
                tv_search.setText("");
                searchCondition = "";

                getHallShareProduct();
            }
        });
        btn_choose_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),BrowseSupplierActivity.class);
                Bundle bundle = new Bundle();
                // The supplier screen receives this extra as given; the chosen supplier comes back
                // under request code 300 as JSON in the "supplier" extra.
                bundle.putInt("activity_id",921);
                intent.putExtras(bundle);
                startActivityForResult(intent,300);
            }
        });
        // Turns the right-hand icon into a clear button. The icon exists only while a supplier is
        // selected, because onActivityResult(300) adds it and clearing removes it.
        btn_choose_supplier.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 抬起手指时判断是否点在右侧的清除图标上
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns the drawables as left, top, right, bottom, so
                    // index 2 is the icon set in onActivityResult(300).
                    Drawable drawableRight = btn_choose_supplier.getCompoundDrawables()[2];
                    if (drawableRight != null) {
                        float touchX = event.getX();
                        int drawableRightWidth = drawableRight.getIntrinsicWidth();
                        int paddingRight = btn_choose_supplier.getPaddingRight();
                        // The icon's left edge is the view width minus right padding minus icon
                        // width. For example, a width of 300, padding of 16 and icon of 48 put the
                        // edge at 236, so a release at x=250 clears and a release at x=200 does
                        // not.
                        int drawableRightStart = btn_choose_supplier.getWidth() - paddingRight - drawableRightWidth;
                        if (touchX > drawableRightStart) {
                            //如果点击的是清除按钮
                            btn_choose_supplier.setText("选择供应商");
                            // Restores the "no supplier" value and removes the icon. After this
                            // the touch listener returns false again, so the next tap opens the
                            // supplier chooser.
                            supplierId = -1L;
                            btn_choose_supplier.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            if(TextUtils.isEmpty(searchCondition))
                            {
                                getHallShareProduct();
                            }
                            else
                            {
                                searchProduct(searchCondition);
                            }
                        }
                        // Whenever the icon is present, the release is consumed here. The click
                        // listener therefore does not also open BrowseSupplierActivity for that
                        // release, whether or not the touch landed on the icon.
                        return true;
                    }
                }
                // Returning false for other events, and when there is no icon, lets normal click
                // handling run.
                return false;
            }
        });
    }

    private void initRank() {

        // Comprehensive starts bold as the active sort, matching the initial rankMode.
        tv_comprehensive_rank.setTypeface(Typeface.DEFAULT_BOLD);
        tv_comprehensive_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankType(v);
            }
        });

        tv_sale_amount_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRankType(v);

            }
        });

        tv_sale_price_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRankType(v);
            }
        });


    }

    private void changeRankType(View v) {
        // Each branch flips the tapped key's toggle, resets the other two toggles to 0 and their
        // labels to the neutral two-way icon in a regular typeface, and then maps the new toggle
        // to an arrow icon and a sort code. The list is refetched afterwards whatever id arrives.
        switch (v.getId())
        {
            case R.id.tv_comprehensive_rank:
                // Trace from the start state: comprehensive_rank goes 1 → 2 % 2 = 0, so the first
                // tap shows the up arrow and sets rankMode 1 (ascending). A second tap gives 1,
                // the down arrow and rankMode 2.
                comprehensive_rank++;
                comprehensive_rank%=2;
                sale_price_rank = 0;
                sale_amount_rank = 0;
                System.out.println();
                tv_comprehensive_rank.setTypeface(Typeface.DEFAULT_BOLD);

                // One drawable instance is shared by both inactive labels, since they show the
                // same neutral icon.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_baseline_unfold_more_24);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_sale_price_rank.setCompoundDrawables(null,null,drawable,null);
                tv_sale_price_rank.setTypeface(Typeface.DEFAULT);

                tv_sale_amount_rank.setCompoundDrawables(null,null,drawable,null);
                tv_sale_amount_rank.setTypeface(Typeface.DEFAULT);
                switch (comprehensive_rank)
                {
                    case 0:
                        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_baseline_expand_less_24);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        tv_comprehensive_rank.setCompoundDrawables(null,null,drawable1,null);
                        rankMode = comprehensiveAsc;
                        break;
                    case 1:
                        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_baseline_expand_more_24);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        tv_comprehensive_rank.setCompoundDrawables(null,null,drawable2,null);
                        rankMode = comprehensiveDsc;
                        break;
                }
                break;
            case R.id.tv_sale_amount_rank:
                // sale_amount_rank starts at 0, so the first tap gives 1 and sorts by sale amount
                // descending (4). A second tap gives 0 and ascending (3). Comprehensive is reset
                // to 0, so tapping it next yields descending.
                sale_amount_rank++;
                sale_amount_rank%=2;
                sale_price_rank = 0;
                comprehensive_rank = 0;
                System.out.println();
                tv_sale_amount_rank.setTypeface(Typeface.DEFAULT_BOLD);
                tv_comprehensive_rank.setTypeface(Typeface.DEFAULT_BOLD);

                Drawable drawable_sale_amount = getResources().getDrawable(R.drawable.ic_baseline_unfold_more_24);
                drawable_sale_amount.setBounds(0, 0, drawable_sale_amount.getMinimumWidth(), drawable_sale_amount.getMinimumHeight());
                tv_comprehensive_rank.setCompoundDrawables(null,null,drawable_sale_amount,null);
                tv_comprehensive_rank.setTypeface(Typeface.DEFAULT);
                tv_sale_price_rank.setCompoundDrawables(null,null,drawable_sale_amount,null);
                tv_sale_price_rank.setTypeface(Typeface.DEFAULT);

                switch (sale_amount_rank)
                {
                    case 0:
                        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_baseline_expand_less_24);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        tv_sale_amount_rank.setCompoundDrawables(null,null,drawable1,null);
                        rankMode = saleAmountAsc;
                        break;
                    case 1:
                        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_baseline_expand_more_24);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        tv_sale_amount_rank.setCompoundDrawables(null,null,drawable2,null);
                        rankMode = saleAmountDsc;
                        break;
                }
                break;
            case R.id.tv_sale_price_rank:
                tv_sale_price_rank.setTypeface(Typeface.DEFAULT_BOLD);
                // Same pattern for sale price: a first tap gives 1 and rankMode 6 (descending),
                // and the next gives 0 and rankMode 5 (ascending).
                sale_price_rank++;
                sale_price_rank%=2;
                comprehensive_rank = 0;
                sale_amount_rank = 0;
                System.out.println();
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_baseline_unfold_more_24);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                tv_comprehensive_rank.setCompoundDrawables(null,null,drawable3,null);
                tv_comprehensive_rank.setTypeface(Typeface.DEFAULT);

                tv_sale_amount_rank.setCompoundDrawables(null,null,drawable3,null);
                tv_sale_amount_rank.setTypeface(Typeface.DEFAULT);
                switch (sale_price_rank)
                {
                    case 0:
                        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_baseline_expand_less_24);
                        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                        tv_sale_price_rank.setCompoundDrawables(null,null,drawable4,null);
                        rankMode = salePriceAsc;
                        break;
                    case 1:
                        Drawable drawable5 = getResources().getDrawable(R.drawable.ic_baseline_expand_more_24);
                        drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
                        tv_sale_price_rank.setCompoundDrawables(null,null,drawable5,null);
                        rankMode = salePriceDsc;
                        break;
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "changeRankType: "+ rankMode);
        // The new rankMode is sent in whichever mode is active. The response replaces the list
        // with a fresh first page.
        if(TextUtils.isEmpty(searchCondition))
        {
            getHallShareProduct();
        }
        else
        {
            searchProduct(searchCondition);
        }
    }

    private void initCategoryRV()
    {
        // Keeps only entries whose parentId is 0, so the row shows top-level categories only; the
        // list comes from the categories stored in shared preferences.
        shareProductCategoryEntities = (ArrayList<ShareProductCategoryEntity>) MySharePreference.getShareProductCategory().stream().filter(new Predicate<ShareProductCategoryEntity>() {
            @Override
            public boolean test(ShareProductCategoryEntity shareProductCategoryEntity) {
                return shareProductCategoryEntity.getParentId() == 0;
            }
        }).collect(Collectors.toList());
        // A new adapter is built on every resume, so the selection highlight survives only through
        // firstCategoryPosition, which this method leaves untouched.
        shareProductCategoryAdapter = new ShareProductCategoryAdapter(shareProductCategoryEntities);
        rv_category.setAdapter(shareProductCategoryAdapter);
        rv_category.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Only a tap on the name view changes firstCategory. Any child click still removes the
        // "all" highlight and refetches.
        shareProductCategoryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ShareProductCategoryEntity shareProductCategoryEntity = (ShareProductCategoryEntity) adapter.getData().get(position);
                Log.d(TAG, "onItemChildClick: "+shareProductCategoryEntity.getName());
                switch (view.getId())
                {
                    case R.id.tv_category_name:
                        {
                            firstCategory = shareProductCategoryEntity.getName();
                            firstCategoryPosition = position;
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                // Takes the highlight off the "all categories" label, since a specific category is
                // now selected.
                tv_all_category.setBackgroundResource(R.drawable.shape_outline_white);
                if(TextUtils.isEmpty(searchCondition))
                {
                    getHallShareProduct();
                }
                else
                {
                    searchProduct(searchCondition);
                }
            }
        });
        // Invoked for each bound row, so calling notifyDataSetChanged after firstCategoryPosition
        // changes repaints every chip against the new selection.
        shareProductCategoryAdapter.setmCallBack(new ShareProductCategoryAdapter.ItemSelectedCallBack() {
            @Override
            public void convert(BaseViewHolder helper, int position) {
                TextView tv_category_name= helper.getView(R.id.tv_category_name);

                // With firstCategoryPosition 2, row 2 gets the outline background and marquee
                // ellipsizing, and every other row gets the white background and an end ellipsis;
                // with -1, no row matches.
                if (position == firstCategoryPosition) {
                    tv_category_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tv_category_name.setBackgroundResource(R.drawable.shape_outline);
                } else {
                    tv_category_name.setEllipsize(TextUtils.TruncateAt.END);
                    tv_category_name.setBackgroundResource(R.drawable.shape_outline_white);
                }
            }

        });
        //发送数据请求
        getHallShareProduct();
    }

    private void initShareProductRV()
    {
        // Starts with no data. Rows arrive through setNewData on the first page and addData on
        // later pages.
        chooseShareProductAdapter = new ChooseShareProductAdapter(R.layout.item_product_share,null,getContext(),1);
        rv_product_list.setAdapter(chooseShareProductAdapter);
        rv_product_list.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        chooseShareProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Saved in the field because the vshop choice returns asynchronously through
                // onActivityResult(100).
                chooseShareProduct = chooseShareProductAdapter.getData().get(position);
                int id = view.getId();
                switch (id)
                {
                    case R.id.btn_choose:
                        //首先判断是不是自己的商品，如果是就弹出对话框，如果是其他管理员的商品就直接上架
                        //获取自己的accountId
                        if(AllUserPermissionItem.getInstance().getUser_type() == 1)
                        {
                            // Only user type 1 may list products. A product owned by another
                            // account goes straight to vshop selection, while the user's own
                            // product needs a confirmation first. Long.parseLong throws on an
                            // account id that is not numeric.
                            if(!chooseShareProduct.getAccountId().equals(Long.parseLong(AllUserPermissionItem.getInstance().getAccount_id())))
                            {
                                Intent intent = new Intent(getContext(),VShopActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isNewCreated",false);
                                intent.putExtras(bundle);
                                // isNewCreated=false is passed to VShopActivity, and the chosen
                                // vshop returns under code 100, which triggers chooseProduct.
                                startActivityForResult(intent, 100);
                            }
                            else
                            {
                                //弹出对话框
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                dialog.setTitle("选择共享商品");
                                dialog.setMessage("该共享商品属于此账号，确定要上架到小程序么？");
                                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //选择vshop
                                        Intent intent = new Intent(getContext(),VShopActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isNewCreated",false);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 100);
                                    }
                                });
                                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                        else
                        {
                            // Users of any other type get only an alert, and nothing is requested.
                            DlgWgt.showDialogAlert(getContext(),"您不是管理员用户，无法进行商品上架");
                        }
                        break;
                    case R.id.btn_product_belong:
                        if(AllUserPermissionItem.getInstance().getUser_type() == 1)
                        {
                            // Looks up the owner of the tapped product's account and shows its
                            // contact details in a dialog.
                            getVshopProductAccountInfo(chooseShareProduct.getAccountId());
                        }
                        else
                        {
                            DlgWgt.showDialogAlert(getContext(),"您不是管理员用户，无法查看供货商信息");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void getHallShareProduct()
    {
        // Requests the first page in browse mode with every current filter. No pageNum is sent, so
        // the server picks the page, and the reported page number is stored in currentNumber.
        String url = Config.baseURL + "/api/hallShareProduct/browse";
        RequestBody requestBody = new FormBody.Builder()
                .add("rankMode",""+rankMode)
                .add("firstCategory",firstCategory)
                .add("secondCategory",secondCategory)
                .add("searchCondition",searchCondition)
                .add("supplierId",""+supplierId)
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // Runs on OkHttp's background thread. The fields written below are read later on
                // the UI thread by the load-more path.
                String response_body = response.body().string();
                Log.d(TAG, "onResponse: "+response_body);
                // Expects a paged JSON object with content, pageable.pageNumber, totalPages and
                // last. A missing key makes the calls below throw inside this callback.
                JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response_body);
                JsonArray asJsonArray = asJsonObject.getAsJsonArray("content");
                List<ChooseShareProduct> chooseShareProducts = gson.fromJson(asJsonArray.toString(), new TypeToken<List<ChooseShareProduct>>(){}.getType());
                Log.d(TAG, "onResponse: "+chooseShareProducts);

                JsonObject pageable = asJsonObject.getAsJsonObject("pageable");
                // Example: a response with pageNumber 0 and last false sets currentNumber 0,
                // isLoadMore true and isLastPage false, so scrolling to the end will ask for page
                // 1.
                totalPage = asJsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !asJsonObject.get("last").getAsBoolean();
                isLastPage = asJsonObject.get("last").getAsBoolean();
                // Replaces any earlier listener, so after a browse the next pages also come from
                // browse, until a search installs its own listener.
                chooseShareProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        browseLoadMore();
                    }
                },rv_product_list);


                // If the fragment has been detached, the adapter is left alone, although the
                // paging fields above have already been updated.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter changes must run on the UI thread. setNewData discards rows from
                        // any earlier query.
                        chooseShareProductAdapter.setNewData(chooseShareProducts);
                    }
                });

            }
        });
    }

    void browseLoadMore()
    {
        String url = Config.baseURL + "/api/hallShareProduct/browse";
        // Same filters as the first page, plus pageNum from currentNumber, which the listener has
        // already incremented.
        RequestBody requestBody = new FormBody.Builder()
                .add("rankMode",""+rankMode)
                .add("firstCategory",firstCategory)
                .add("secondCategory",secondCategory)
                .add("searchCondition",searchCondition)
                .add("supplierId",""+supplierId)
                .add("pageNum",""+currentNumber)
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // Rolls back the increment so the retry asks for the same page.
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String response_body = response.body().string();
                Log.d(TAG, "onResponse: loadmore"+response_body);
                // The paging fields are refreshed from this page exactly as for the first page.
                JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response_body);
                JsonArray asJsonArray = asJsonObject.getAsJsonArray("content");
                totalPage = asJsonObject.get("totalPages").getAsInt();
                JsonObject pageable = asJsonObject.getAsJsonObject("pageable");
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !asJsonObject.get("last").getAsBoolean();
                isLastPage = asJsonObject.get("last").getAsBoolean();
                List<ChooseShareProduct> chooseShareProducts = gson.fromJson(asJsonArray.toString(),new TypeToken<List<ChooseShareProduct>>(){}.getType());
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; isLoadMore is also cleared in the first.
                        if(isLoadMore)
                        {
                            isLoadMore = false;
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }
                        else
                        {
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }
                        // On the last page the adapter stops requesting more; otherwise
                        // loadMoreComplete re-arms the listener for the next scroll to the end.
                        if(isLastPage)
                        {
                            chooseShareProductAdapter.loadMoreEnd(true);
                        }
                        else
                        {
                            chooseShareProductAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    private void searchProduct(String searchText)
    {
        // Requests the first page of search results from the search endpoint, with searchText in
        // place of the stored condition and all other filters unchanged.
        String url = Config.baseURL + "/api/hallShareProduct/search";
        RequestBody requestBody = new FormBody.Builder()
                .add("rankMode",""+rankMode)
                .add("firstCategory",firstCategory)
                .add("secondCategory",secondCategory)
                .add("searchCondition",searchText)
                .add("supplierId",""+supplierId)
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String response_body = response.body().string();
                Log.d(TAG, "onResponse: "+response_body);
                JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response_body);
                JsonArray content = asJsonObject.getAsJsonArray("content");
                List<ChooseShareProduct> searchResult = gson.fromJson(content.toString(),new TypeToken<List<ChooseShareProduct>>(){}.getType());
                Log.d(TAG, "onResponse: "+searchResult);
                JsonObject pageable = asJsonObject.getAsJsonObject("pageable");
                totalPage = asJsonObject.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !asJsonObject.get("last").getAsBoolean();
                isLastPage = asJsonObject.get("last").getAsBoolean();
                // Later pages of a search go through searchLoadMore, and this replaces the browse
                // listener installed by getHallShareProduct.
                chooseShareProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        searchLoadMore();
                    }
                },rv_product_list);

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseShareProductAdapter.setNewData(searchResult);
                    }
                });
            }
        });
    }

    void searchLoadMore()
    {
        // Appends the next page of a search. It posts to the same browse endpoint as
        // browseLoadMore, with the stored searchCondition and pageNum, and handles paging and
        // failures the same way.
        String url = Config.baseURL + "/api/hallShareProduct/browse";
        RequestBody requestBody = new FormBody.Builder()
                .add("rankMode",""+rankMode)
                .add("firstCategory",firstCategory)
                .add("secondCategory",secondCategory)
                .add("searchCondition",searchCondition)
                .add("supplierId",""+supplierId)
                .add("pageNum",""+currentNumber)
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String response_body = response.body().string();
                Log.d(TAG, "onResponse: loadmore"+response_body);
                JsonObject asJsonObject = (JsonObject) new JsonParser().parse(response_body);
                JsonArray asJsonArray = asJsonObject.getAsJsonArray("content");
                totalPage = asJsonObject.get("totalPages").getAsInt();
                JsonObject pageable = asJsonObject.getAsJsonObject("pageable");
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !asJsonObject.get("last").getAsBoolean();
                isLastPage = asJsonObject.get("last").getAsBoolean();
                List<ChooseShareProduct> chooseShareProducts = gson.fromJson(asJsonArray.toString(),new TypeToken<List<ChooseShareProduct>>(){}.getType());
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isLoadMore)
                        {
                            isLoadMore = false;
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }
                        else
                        {
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }
                        if(isLastPage)
                        {
                            chooseShareProductAdapter.loadMoreEnd(true);
                        }
                        else
                        {
                            chooseShareProductAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    private void chooseProduct(ChooseShareProduct chooseShareProduct)
    {
        // Submits the selected product, serialized to JSON by the shared Gson, together with the
        // chosen vshopId. Success or the server's message is shown in a dialog.
        String url = Config.baseURL + "/api/shareProduct/choose";
        RequestBody requestBody = new FormBody.Builder()
                .add("shareProduct",gson.toJson(chooseShareProduct))
                .add("vshopId",vshopId.toString())
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String response_body = response.body().string();
                // Parsed into a raw Map. Gson turns JSON numbers into Double there, so the String
                // cast below holds only when the server sends result as a JSON string.
                Map map = gson.fromJson(response_body,Map.class);
                // A result of "0" counts as success, and any other value shows the server's msg.
                if(Integer.parseInt((String)map.get("result")) == 0)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(getContext(),"挑选商品成功");

                        }
                    });
                }else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(getContext(),(String)map.get("msg"));
                        }
                    });
                }
            }
        });
    }

    private void getVshopProductAccountInfo(Long accountId)
    {
        // Posts the account id and shows the returned name, phone and WeChat in a dialog on the UI
        // thread.
        String url = Config.baseURL + "/api/account/getInfo";
        RequestBody requestBody = new FormBody.Builder()
                .add("accountId",accountId.toString())
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String response_body = response.body().string();
                Log.d(TAG, "onResponse: "+response_body);
                Map map = gson.fromJson(response_body,Map.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        // Inflated without a parent because the dialog attaches it through
                        // setView.
                        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_account_info,null);
                        TextView tv_shop_name = view.findViewById(R.id.tv_shop_name);
                        tv_shop_name.setText("账户名称："+(String)map.get("name"));
                        TextView tv_shop_phone = view.findViewById(R.id.tv_shop_phone);
                        tv_shop_phone.setText("联系电话："+(String)map.get("phone"));
                        tv_shop_phone.setTextIsSelectable(true);
                        TextView tv_shop_wechat = view.findViewById(R.id.tv_shop_wechat);
                        // TextUtils.isEmpty is true for both null and "", so a missing or blank
                        // WeChat shows the "none" placeholder; the phone and WeChat lines are
                        // selectable so they can be copied.
                        tv_shop_wechat.setText("微信："+(TextUtils.isEmpty((String)map.get("wechat"))?"没有":(String)map.get("wechat")));
                        tv_shop_wechat.setTextIsSelectable(true);
                        dialog.setView(view);
                        dialog.setTitle("联系信息");
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });
    }

    private void checkChooseProductPermission()
    {
        // Empties the list first so products from the previous filter are not shown while the
        // check for the new supplier runs.
        if(chooseShareProductAdapter.getData() != null)
        {
            chooseShareProductAdapter.getData().clear();
            chooseShareProductAdapter.notifyDataSetChanged();
        }
        // Asks whether the current user may choose products from supplierId. Only a result of "0"
        // continues to the refetch, in the current mode.
        String url = Config.baseURL + "/api/shareProduct/checkPermission";
        RequestBody requestBody = new FormBody.Builder()
                .add("supplierId",supplierId.toString())
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call =  okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: "+responseBody);
                Map map = gson.fromJson(responseBody,Map.class);
                // The refetch starts from this background callback; it is safe to start from here
                // because each fetch is enqueued asynchronously and touches the adapter only
                // through runOnUiThread.
                if(Integer.parseInt((String)map.get("result")) == 0)
                {
                    if(TextUtils.isEmpty(searchCondition))
                    {
                        getHallShareProduct();
                    }
                    else
                    {
                        searchProduct(searchCondition);
                    }
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(getContext(),(String)map.get("msg"));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launches above: 300 is the supplier chooser, 100 is
        // VShopActivity and 200 is the search screen. Results other than RESULT_OK leave the state
        // unchanged.
        switch (requestCode)
        {
            case 300:
                if(resultCode == Activity.RESULT_OK)
                {
                    // 获得该供应商Id
                    Bundle bundle = data.getExtras();
                    // The supplier arrives as a JSON string and is parsed with the shared Gson
                    // into a SupplierEntity.
                    String supplierJsonStr = bundle.getString("supplier");
                    SupplierEntity supplierEntity = gson.fromJson(supplierJsonStr,SupplierEntity.class);
                    supplierId = supplierEntity.getId();
                    btn_choose_supplier.setText(supplierEntity.getName());
                    // Adds the clear icon on the right; the touch listener in initTV detects it
                    // through getCompoundDrawables()[2].
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_baseline_clear_24);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btn_choose_supplier.setCompoundDrawables(null,null,drawable,null);
                    // Instead of refetching directly, a supplier change first goes through the
                    // permission check, which then refetches.
                    checkChooseProductPermission();
                }
                break;
            case 100:
                if(resultCode == Activity.RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    String vshopString = bundle.getString("vshop");
                    VshopEntity vshopEntity = gson.fromJson(vshopString,VshopEntity.class);
                    // The vshop's id is stored before chooseProduct runs, since chooseProduct
                    // reads vshopId from the field.
                    vshopId = vshopEntity.getId();
                    chooseProduct(chooseShareProduct);
                }
                break;
            case 200:
                if(resultCode == Activity.RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    // A new search resets the category to "all" (position -1, empty firstCategory)
                    // and then searches with the returned text.
                    searchCondition = bundle.getString("searchCondition");
                    Log.d(TAG, "onActivityResult: "+searchCondition);
                    tv_search.setText(searchCondition);
                    tv_all_category.setBackgroundResource(R.drawable.shape_outline);
                    firstCategoryPosition = -1;
                    shareProductCategoryAdapter.notifyDataSetChanged();
                    firstCategory = "";
                    searchProduct(searchCondition);
                }
                break;
            default:
                break;
        }
    }

    /** A page that was not received: the counter steps back so a retry asks for the same page again. */
    private void onLoadMoreFailed() {
        // If the fragment has been detached, neither the counter nor the adapter is touched.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNumber--;
                chooseShareProductAdapter.loadMoreFail();
            }
        });
    }
}
