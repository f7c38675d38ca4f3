// Stand-in for the lljjcoder city picker's CityPickerView (no registry serves the picker): a small working picker.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then a city in it, then a district in that city, each in a single-choice list
 * dialog (the config's title, confirm and cancel texts; the config's province, city and district
 * checked at first, else the first entry). Confirming the third step calls
 * {@link OnCityItemClickListener#onSelected}; cancelling any step calls onCancel.
 * Its own small list: 3 provinces with 2 cities of 2 districts each.
 */
public class CityPickerView {

    /** province code, province, city code, city, district code, district */
    private static final String[][] AREAS = {
            {"530000", "云南省", "530100", "昆明市", "530102", "五华区"},
            {"530000", "云南省", "530100", "昆明市", "530111", "官渡区"},
            {"530000", "云南省", "530300", "曲靖市", "530302", "麒麟区"},
            {"530000", "云南省", "530300", "曲靖市", "530303", "沾益区"},
            {"440000", "广东省", "440100", "广州市", "440104", "越秀区"},
            {"440000", "广东省", "440100", "广州市", "440106", "天河区"},
            {"440000", "广东省", "440300", "深圳市", "440304", "福田区"},
            {"440000", "广东省", "440300", "深圳市", "440305", "南山区"},
            {"330000", "浙江省", "330100", "杭州市", "330102", "上城区"},
            {"330000", "浙江省", "330100", "杭州市", "330106", "西湖区"},
            {"330000", "浙江省", "330200", "宁波市", "330203", "海曙区"},
            {"330000", "浙江省", "330200", "宁波市", "330205", "江北区"},
    };

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        List<ProvinceBean> provinces = new ArrayList<>();
        for (String[] e : entries(0, null, -1)) {
            provinces.add(new ProvinceBean(e[0], e[1]));
        }
        step(provinces, config.getDefaultProvinceName(), province -> {
            List<CityBean> cities = new ArrayList<>();
            for (String[] e : entries(2, province.getId(), 0)) {
                cities.add(new CityBean(e[0], e[1]));
            }
            step(cities, config.getDefaultCityName(), city -> {
                List<DistrictBean> districts = new ArrayList<>();
                for (String[] e : entries(4, city.getId(), 2)) {
                    districts.add(new DistrictBean(e[0], e[1]));
                }
                step(districts, config.getDefaultDistrict(), district -> {
                    if (listener != null) {
                        listener.onSelected(province, city, district);
                    }
                });
            });
        });
    }

    /** Distinct {code, name} pairs at this column of AREAS, within the parent code (column parentColumn), in list order. */
    private static List<String[]> entries(int column, String parentId, int parentColumn) {
        List<String[]> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String[] area : AREAS) {
            if (parentColumn >= 0 && !area[parentColumn].equals(parentId)) {
                continue;
            }
            if (!seen.contains(area[column])) {
                seen.add(area[column]);
                result.add(new String[]{area[column], area[column + 1]});
            }
        }
        return result;
    }

    private interface Chosen<B> {
        void chosen(B bean);
    }

    private <B> void step(final List<B> beans, String preferredName, final Chosen<B> next) {
        String[] names = new String[beans.size()];
        int checked = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = beans.get(i).toString();
            if (names[i].equals(preferredName)) {
                checked = i;
            }
        }
        final int[] choice = {checked};
        new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setSingleChoiceItems(names, checked, (dialog, which) -> choice[0] = which)
                .setPositiveButton(config.getConfirmText(), (dialog, which) -> next.chosen(beans.get(choice[0])))
                .setNegativeButton(config.getCancelText(), (dialog, which) -> cancel())
                .setOnCancelListener(dialog -> cancel())
                .show();
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
