/*
 * Binds CustomerService items into list rows, filling the type, name, description, price and phone
 * views, and registers the phone view for child clicks. Types 1 and 2 fill the same fields; type 2
 * also swaps the phone title for 观看视频：. Since rows are recycled, the layout's original title is
 * cached in a view tag so that a type 1 item can restore it. Items of any other type get only the
 * click registration, so their views keep whatever a recycled row last showed.
 */
package com.selretix.clothjxc.customservice;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.clothjxc.R;

import java.util.List;

public class CustomerServiceAdapter extends BaseQuickAdapter<CustomerService, BaseViewHolder> {
    List<CustomerService> customerServices;
    public CustomerServiceAdapter(int layoutResId, @Nullable List<CustomerService> data) {
        super(layoutResId, data);
        customerServices = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomerService item) {

        int type = item.getType();
        final TextView phone_title = (TextView) helper.getView(R.id.cs_phone_title);
        // The tag, keyed by the view's own id, is set once per view while it still holds the
        // layout text; without it a row reused from a type 2 item would keep 观看视频： when showing a
        // type 1 item.
        if (phone_title.getTag(R.id.cs_phone_title) == null) {
            phone_title.setTag(R.id.cs_phone_title, phone_title.getText());
        }
        String CUSTOMER_SERVICE_PRICE = "免费";
        if (type ==1)
        {

            TextView phone_tv = helper.itemView.findViewById(R.id.cs_phone);
            phone_title.setText((CharSequence) phone_title.getTag(R.id.cs_phone_title));
            phone_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            helper.setText(R.id.cs_type, "官方服务");
            helper.setText(R.id.cs_name, "项目："+item.getName());
            helper.setText(R.id.cs_description,"简介："+ item.getDescription());
            // A price of "0" shows 免费, and any other value is shown as is; a null price throws
            // here.
            helper.setText(R.id.cs_price, item.getPrice().equals("0")?CUSTOMER_SERVICE_PRICE:item.getPrice());
            helper.setText(R.id.cs_phone, item.getPhone());
        }

        if (type ==2)
        {

            TextView phone_tv = helper.itemView.findViewById(R.id.cs_phone);
            phone_title.setText("观看视频：");
            phone_tv.setText(item.getPhone());
            phone_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            helper.setText(R.id.cs_type, "官方服务");
            helper.setText(R.id.cs_name, "项目："+item.getName());
            helper.setText(R.id.cs_description, "简介："+item.getDescription());
            helper.setText(R.id.cs_price, item.getPrice().equals("0")?CUSTOMER_SERVICE_PRICE:item.getPrice());
            helper.setText(R.id.cs_phone, item.getPhone());
        }



        // Registered for every item, whatever its type, so taps on the phone view reach the
        // adapter's child click listener with the row's position.
        helper.addOnClickListener(R.id.cs_phone);
    }


}
