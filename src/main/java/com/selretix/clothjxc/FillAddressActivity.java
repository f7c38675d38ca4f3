/*
 * Lets the user set the shop's address and run type. The radio group keeps runType in step with
 * the checked button. The city picker fills three MyProvince holders and the address text. The
 * confirm button runs checkInput and then a warning dialog, and only that dialog's positive button
 * sends a form POST with the JSON of the three holders, runType and the stored token. When a reply
 * has result 0, the same values are copied into the AllUserPermissionItem singleton and saved
 * through MySharePreference; any reply's msg is then shown in a dialog.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.selretix.clothjxc.bean.MyProvince;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FillAddressActivity extends AppCompatActivity {
    private static final String TAG = "FillAddressActivity";
    Context mContext;
    //经营类型 1 零售  2 批发
    Integer runType;
    /**
     * One picker instance is reused; initCityPicker re-runs its init and config before every show.
     */
    CityPickerView mPicker=new CityPickerView();
    /**
     * The three holders start empty and are filled only by the picker's onSelected; checkInput
     * tests just the province name, so saving is refused until something is picked.
     */
    MyProvince myProvince = new MyProvince();
    MyProvince myCity = new MyProvince();
    MyProvince myDistrict = new MyProvince();
    Gson gson = MyGson.getGson();
    TextView tv_address_title,tv_address;
    Button btn_confirm,btn_cancel;

    RadioGroup rg_type;
    RadioButton rb_retail,rb_wholesale;
    /**
     * Space-joined province, city and district names, shown in tv_address and stored as the
     * account address on success; null until a pick is made.
     */
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_address);
        mContext = this;
        // Read before initRG, which uses it to pre-check the matching button.
        runType = AllUserPermissionItem.getInstance().getRunType();
        initMtb();
        // Must run before initRG and initCityPick, which use the views it looks up.
        findAllView();
        initRG();
        initCityPick();
    }

    private void initMtb() {
        MaterialToolbar materialToolbar = findViewById(R.id.mtb);
        materialToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The layout's own MaterialToolbar serves as the page header, so the theme's action bar is
        // hidden.
        getSupportActionBar().hide();

    }

    private void initRG() {
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than the two buttons, including the -1 a RadioGroup reports
                // when it is cleared, sets runType to -1.
                switch (i){
                    case R.id.rb_retail:
                        runType = 1;
                        break;
                    case R.id.rb_wholesale:
                        runType = 2;
                        break;
                    default:
                        runType = -1;
                        break;
                }
            }
        });
        // The listener is attached first, so checking a button here also passes through it and
        // writes the same value back; for a stored value other than 1 or 2 no button is checked
        // and runType keeps that value.
        switch (runType){
            case 1:
                rb_retail.setChecked(true);
                break;
            case 2:
                rb_wholesale.setChecked(true);
                break;
        }
    }

    private void findAllView() {
        rg_type=findViewById(R.id.rg_run_type);
        rb_retail=findViewById(R.id.rb_retail);
        rb_wholesale=findViewById(R.id.rb_wholesale);
        tv_address_title = findViewById(R.id.tv_address_title);
        tv_address=findViewById(R.id.tv_address);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAccountAddressAndType();
            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initCityPick() {

        // Tapping the title, not the address text, opens the picker.
        tv_address_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCityPicker();
                mPicker.showCityPicker();
            }
        });
    }

    /**
     * 初始化城市选择器
     */
    public void initCityPicker() {
        // Init and config are repeated on every tap before showCityPicker, so the picker is set up
        // afresh each time it opens.
        mPicker.init(this);

        // Three linked wheels (province, city, district) with 7 visible rows each, all looping,
        // starting on the province, city and district named below.
        CityConfig cityConfig = new CityConfig.Builder()
                // 页面标题
                .title("选择城市")
                // 标题栏文字大小
                .titleTextSize(18)
                // 标题栏文字颜色
                .titleTextColor("#585858")
                // 标题栏背景色
                .titleBackgroundColor("#E9E9E9")
                // 确认按钮文字颜色
                .confirTextColor("#585858")
                // 确认按钮文字
                .confirmText("确定")
                // 确认按钮文字大小
                .confirmTextSize(16)
                // 取消按钮文字颜色
                .cancelTextColor("#585858")
                .cancelText("取消")
                // 取消按钮文字大小
                .cancelTextSize(16)
                // 是否显示省市县三级联动,从第一级到第三级
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                // 滚轮背景
                .showBackground(true)
                .visibleItemsCount(7)
                // 默认省份
                .province("云南省")
                // 默认城市
                .city("昆明市")
                // 默认地区/县
                .district("官渡区")
                // 是否循环
                .provinceCyclic(true)
                // 是否循环
                .cityCyclic(true)
                // 是否循环
                .districtCyclic(true)
                // 滚轮
                .drawShadows(false)
                // 分割线
                .setLineColor("#03a9f4")
                .setLineHeigh(5)
                .setShowGAT(true)
                .build();

        mPicker.setConfig(cityConfig);

        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                Log.d(TAG, "onSelected: "+province.getId()+"  "+city.getId()+"  "+district.getId());

                // Picking the defaults gives "云南省 昆明市 官渡区". The ids and names are copied into the
                // holders so the request later sends exactly what was picked.
                address = province.getName() + " " + city.getName() + " "+ district.getName();
                tv_address.setText(address);
                myProvince.setId(province.getId());
                myProvince.setName(province.getName());
                myCity.setId(city.getId());
                myCity.setName(city.getName());
                myDistrict.setId(district.getId());
                myDistrict.setName(district.getName());
            }
            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Validates first and stops with an alert on any non-zero result, so nothing is sent;
     * otherwise the request goes out only from the positive button of the warning dialog.
     */
    private void setAccountAddressAndType() {
        Map<String, Object> inputMap = checkInput();
        if ((Integer) inputMap.get("result") != 0){
            DlgWgt.showDialogAlert(mContext,(String) inputMap.get("msg"));
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("修改账号信息");
        dialog.setMessage("账号地址和经营类型设置后不能修改，请确认输入信息是否正确！");
        dialog.setPositiveButton("确认修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Built when the user confirms, so the holders and runType sent are the ones
                // current at that moment.
                String url = Config.baseURL+"/api/account/setAddressAndType";
                // Each holder is sent as its Gson JSON text, and runType as its JSON number, e.g.
                // "2" for wholesale.
                RequestBody formBody=new FormBody.Builder()
                        .add("strProvince",gson.toJson(myProvince))
                        .add("strCity",gson.toJson(myCity))
                        .add("strDistrict",gson.toJson(myDistrict))
                        .add("runType",gson.toJson(runType))
                        .build();
                OkHttpClient okHttpClient=new OkHttpClient();
                //构建请求
                final Request request = new Request.Builder()
                        .post(formBody)
                        .url(url)
                        .addHeader("jwtToken",MySharePreference.getToken())
                        .build();
                //将请求放进队列执行，并回调
                Call call = okHttpClient.newCall(request);
                // OkHttp runs these callbacks on a worker thread, which is why the failure path
                // posts its Toast through runOnUiThread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        //访问失败时直接显示网络问题
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"网络错误，请稍后重试",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // requireNonNull throws if the response has no body, ending the callback
                        // before any dialog is shown.
                        String strResponse = Objects.requireNonNull(response.body()).string();
                        final Map map = gson.fromJson(strResponse, Map.class);
                        // The server must send result as a JSON string: Gson's plain Map parsing
                        // turns JSON numbers into Double, and the String cast would then throw.
                        int result = Integer.parseInt((String) map.get("result"));
                        Log.d(TAG, "onResponse: "+result);
                        // Only on 0 is the local copy updated. The singleton is changed first and
                        // then saved whole, so later reads from either the singleton or the saved
                        // copy see the new run type, region ids and address.
                        if (result == 0){
                            Log.d(TAG, "onResponse: 保存信息"+runType);
                            AllUserPermissionItem allUserPermissionItem = AllUserPermissionItem.getInstance();
                            allUserPermissionItem.setRunType(runType);
                            allUserPermissionItem.setProvinceCode(myProvince.getId());
                            allUserPermissionItem.setCityCode(myCity.getId());
                            allUserPermissionItem.setDistrictCode(myDistrict.getId());
                            allUserPermissionItem.setAddress(address);
                            MySharePreference.setAllPermission(allUserPermissionItem);
                        }
                        // For both success and failure, the server's msg is shown and the activity
                        // finishes when its 确定 is tapped. Any error therefore closes the page, and
                        // the user has to reopen it to try again.
                        DlgWgt.showDialogSave(FillAddressActivity.this,(String) map.get("msg"),1);
                    }
                });
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns result 0 when both checks pass. Both checks run and both may fire; the later one
     * overwrites msg and result, so with no type and no address the map holds result 2 and the
     * address message.
     */
    private Map<String, Object> checkInput() {
        Map<String, Object> result = new HashMap<>();
        result.put("result",0);
        if (runType == -1){
            result.put("msg","没有选择店铺销售类型，请选择");
            result.put("result",1);
        }
        if (TextUtils.isEmpty(myProvince.getName())){
            result.put("msg","没有选择店铺地址，请选择");
            result.put("result",2);
        }
        return result;
    }

}
