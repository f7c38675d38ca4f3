/*
 * Binds stock check detail lines to rows showing the product's name, barcode, colour, size,
 * recorded stock and counted amount, and colours each row by the gap between the two counts. The
 * picture label and the counted amount are child click targets, so the hosting screen handles
 * opening pictures and editing counts.
 */
package com.selretix.clothjxc.stockCheck;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class BrowseCheckDetailAdapter extends BaseQuickAdapter<BrowseCheckDetail, BaseViewHolder> {

    List<BrowseCheckDetail> browseCheckDetails;
    Context context;

    public BrowseCheckDetailAdapter(List<BrowseCheckDetail> browseCheckDetails,Context context) {
        super(R.layout.item_check_order_detail, browseCheckDetails);
        this.browseCheckDetails = browseCheckDetails;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BrowseCheckDetail browseCheckDetail) {
        Log.d(TAG, "convert: "+browseCheckDetail.toString());
        baseViewHolder.setText(R.id.tv_name, browseCheckDetail.getName());
        baseViewHolder.setText(R.id.tv_bar_code, browseCheckDetail.getBarcode());
        baseViewHolder.setText(R.id.tv_color, browseCheckDetail.getColor());
        baseViewHolder.setText(R.id.tv_size, browseCheckDetail.getSize());
        baseViewHolder.setText(R.id.tv_stock_amount, browseCheckDetail.getStock_amount()+"");
        baseViewHolder.setText(R.id.tv_check_amount, browseCheckDetail.getCheck_amount()+"");
        ConstraintLayout constraintLayout = baseViewHolder.getView(R.id.cl_item);
        // The gap is stock minus counted: stock 10 with count 10 gives green, with count 8 gives 2
        // and yellow, and with count 12 gives -2 and red. Every branch sets a colour, so recycled
        // rows never keep an old one.
        if (browseCheckDetail.getStock_amount()-browseCheckDetail.getCheck_amount()==0)
        {
            constraintLayout.setBackgroundColor(Color.GREEN);
        } else if (browseCheckDetail.getStock_amount()-browseCheckDetail.getCheck_amount()>0) {
            constraintLayout.setBackgroundColor(Color.YELLOW);
        }
        else {
            constraintLayout.setBackgroundColor(Color.RED);
        }
        // A null picture list and an empty one both show the no-picture label.
        baseViewHolder.setText(R.id.tv_picture,(browseCheckDetail.getPictures()==null||browseCheckDetail.getPictures().size()==0)?"无图":"有图");
        baseViewHolder.addOnClickListener(R.id.tv_picture);
        baseViewHolder.addOnClickListener(R.id.tv_check_amount);
    }
}
