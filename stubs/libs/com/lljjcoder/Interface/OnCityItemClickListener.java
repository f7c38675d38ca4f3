// Stand-in for the lljjcoder city picker's OnCityItemClickListener (no registry serves the picker); written from its callers.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /** The user confirmed a province, a city in it and a district in that city. */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    /** The user cancelled the picker at any step. */
    public void onCancel() {
    }
}
