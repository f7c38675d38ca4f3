/*
 * Shows one mini-program order read-only. The order arrives as JSON in the "onlineOrder" extra and
 * Gson turns it into a BrowseOnlineOrder. Its customer name and its inner SaleOrderEntity then
 * fill the labelled text views. Nothing is sent back or saved.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.selretix.clothjxc.bean.SaleOrderEntity;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.share.BrowseOnlineOrder;

/**
 * 查看一个小程序订单：显示调用方在 onlineOrder 中传来的订单。
 */
public class OnlineOrderActivity extends AppCompatActivity {
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_order);
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must put a JSON string under "onlineOrder". A missing extra makes fromJson
        // return null, and the next line would then fail.
        BrowseOnlineOrder order = gson.fromJson(getIntent().getExtras().getString("onlineOrder"), BrowseOnlineOrder.class);
        // Every label below comes from this entity except the customer name, which lives on the
        // wrapper. Sale type 1 is shown as own goods and any other value as consigned goods. Money
        // goes through TypeChange.DecimalToString, and the create time goes through
        // DateTimeUtil.getStrTimeStampSecond.
        SaleOrderEntity entity = order.getOnlineOrderEntity();
        ((TextView) findViewById(R.id.tv_customer_name)).setText("客户名称：" + order.getCustomerName());
        ((TextView) findViewById(R.id.tv_create_time)).setText("下单时间：" + DateTimeUtil.getStrTimeStampSecond(entity.getCreateTime()));
        ((TextView) findViewById(R.id.tv_order_type)).setText("货品类型：" + (entity.getSaleType() == 1 ? "自有货品" : "代卖货品"));
        ((TextView) findViewById(R.id.tv_sale_amount)).setText("订单件数：" + entity.getSaleAmount() + "件");
        ((TextView) findViewById(R.id.tv_sale_money)).setText("订单金额：" + TypeChange.DecimalToString(entity.getSaleMoney()) + "元");
        ((TextView) findViewById(R.id.tv_discount_money)).setText("商品折扣：" + TypeChange.DecimalToString(entity.getDiscountMoney()) + "元");
        ((TextView) findViewById(R.id.tv_coupons_discount)).setText("优惠券：" + TypeChange.DecimalToString(entity.getCouponsDiscount()) + "元");
        // Only status 1 reads as in progress; every other value is shown as finished.
        TextView tv_status = findViewById(R.id.tv_order_status);
        tv_status.setText("订单状态：" + (entity.getStatus() == 1 ? "处理中" : "已完成"));
    }
}
