/*
 * Lists a style's sale records in a vertical RecyclerView.
 */
package com.selretix.clothjxc.productdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.StyleSaleInfo;

import java.util.ArrayList;

/**
 * 销售信息：该款式的每笔销售（店铺、客户、时间、件数、单价、总价）。
 */
public class SaleInfoFragment extends Fragment {
    ArrayList<StyleSaleInfo> saleInfo;

    public SaleInfoFragment(ArrayList<StyleSaleInfo> saleInfo) {
        this.saleInfo = saleInfo;
    }

    /**
     * Each view creation wraps the list passed to the constructor in a new StyleSaleInfoAdapter
     * with the item_style_sale_detail row layout. The fragment holds the list by reference and
     * never reloads or copies it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_info, container, false);
        RecyclerView rv_sale_info = rootView.findViewById(R.id.rv_sale_info);
        rv_sale_info.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_sale_info.setAdapter(new StyleSaleInfoAdapter(R.layout.item_style_sale_detail, saleInfo));
        return rootView;
    }
}
