/*
 * Shows a style's stock and purchase counts per barcode and, except in type 2, the purchase orders
 * that include the style. Both lists are built in onCreateView from data given to the constructor.
 * One Gson instance is shared by the click handlers to pass rows on as JSON. In type 2 the
 * fragment acts as a picker: a tap in a product row returns that product to the calling activity
 * and closes the activity.
 */
package com.selretix.clothjxc.productdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.selretix.clothjxc.PurchaseOrderCreateActivity;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrderAdapter;
import com.selretix.clothjxc.stockstatistics.ProductStockDetailAdapter;

import java.util.ArrayList;

/**
 * 采购与库存信息：款式每个条码的库存与进货数量，以及包含该款式的进货单。
 * type 2（零售单查看库存）不显示进货单，点击条码把该条码的商品返回给零售单。
 */
public class PurchaseInfoFragment extends Fragment {
    ArrayList<BrowsePurchaseOrder> purchaseInfo;
    ArrayList<ProductEntity> productBasicInfo;
    int type;

    public PurchaseInfoFragment(ArrayList<BrowsePurchaseOrder> purchaseInfo, ArrayList<ProductEntity> productBasicInfo, int type) {
        this.purchaseInfo = purchaseInfo;
        this.productBasicInfo = productBasicInfo;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase_info, container, false);
        Gson gson = new Gson();

        RecyclerView rv_product = rootView.findViewById(R.id.rv_product);
        rv_product.setLayoutManager(new LinearLayoutManager(getContext()));
        ProductStockDetailAdapter productStockDetailAdapter = new ProductStockDetailAdapter(productBasicInfo);
        // A separately inflated item_product_stock_detail view sits above the product rows as a
        // header.
        productStockDetailAdapter.addHeaderView(inflater.inflate(R.layout.item_product_stock_detail, rv_product, false));
        productStockDetailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only type 2 reacts, and the clicked child's id is not checked, so any child view
                // registered for clicks in the row returns the product. The result carries the
                // whole ProductEntity as JSON under "product", and finish() sends it back with
                // RESULT_OK.
                if (type == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("product", gson.toJson(productBasicInfo.get(position)));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        rv_product.setAdapter(productStockDetailAdapter);

        RecyclerView rv_purchase_order = rootView.findViewById(R.id.rv_purchase_order);
        // In type 2 the purchase order list is hidden and gets no layout manager or adapter, since
        // it is never shown.
        if (type == 2) {
            rv_purchase_order.setVisibility(View.GONE);
            return rootView;
        }
        rv_purchase_order.setLayoutManager(new LinearLayoutManager(getContext()));
        BrowsePurchaseOrderAdapter browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(R.layout.item_browse_purchase_order, purchaseInfo);
        browsePurchaseOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the browse button opens the order. The order goes as JSON under
                // "browsePurchaseOrder", with isNewCreated set to false.
                if (view.getId() == R.id.btn_browse) {
                    Intent intent = new Intent(getContext(), PurchaseOrderCreateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("browsePurchaseOrder", gson.toJson(purchaseInfo.get(position)));
                    bundle.putBoolean("isNewCreated", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        rv_purchase_order.setAdapter(browsePurchaseOrderAdapter);
        return rootView;
    }
}
