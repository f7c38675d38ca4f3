/*
 * Lists a style's stock adjustment records in a vertical RecyclerView.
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
import com.selretix.clothjxc.bean.StockAdjust;

import java.util.ArrayList;

/**
 * 库存调整信息：该款式各条码的库存调整记录。
 */
public class AdjustInfoFragment extends Fragment {
    ArrayList<StockAdjust> adjustInfo;

    public AdjustInfoFragment(ArrayList<StockAdjust> adjustInfo) {
        this.adjustInfo = adjustInfo;
    }

    /**
     * The list handed to the constructor is bound to a new AdjustInfoAdapter each time the view is
     * created. A rebuilt view shows whatever that same list holds at that moment, because nothing
     * here reloads the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adjust_info, container, false);
        RecyclerView rv_adjust_info = rootView.findViewById(R.id.rv_adjust_info);
        rv_adjust_info.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_adjust_info.setAdapter(new AdjustInfoAdapter(R.layout.item_adjust_info, adjustInfo));
        return rootView;
    }
}
