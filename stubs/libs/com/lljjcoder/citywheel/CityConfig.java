// Stand-in for the lljjcoder city picker's CityConfig (no registry serves the picker); written from its callers.
package com.lljjcoder.citywheel;

/**
 * What the stand-in picker uses: the title, the button texts and the province, city and district
 * chosen at first. The wheel's look (colours, sizes, cycling, shadows, lines) has no counterpart
 * in its plain list dialogs, and its small list has no Hong Kong, Macao or Taiwan entries to show:
 * those settings are accepted without effect.
 */
public class CityConfig {

    /** Province, city and district: the only kind of picker used. */
    public enum WheelType {
        PRO_CITY_DIS
    }

    private final String title;
    private final String confirmText;
    private final String cancelText;
    private final String province;
    private final String city;
    private final String district;

    private CityConfig(Builder builder) {
        title = builder.title;
        confirmText = builder.confirmText;
        cancelText = builder.cancelText;
        province = builder.province;
        city = builder.city;
        district = builder.district;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getDefaultProvinceName() {
        return province;
    }

    public String getDefaultCityName() {
        return city;
    }

    public String getDefaultDistrict() {
        return district;
    }

    public static class Builder {

        private String title = "选择城市";
        private String confirmText = "确定";
        private String cancelText = "取消";
        private String province;
        private String city;
        private String district;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        /**
         * Ignored: this stub always walks province, city and district, while the library's PRO and
         * PRO_CITY types stop the picker after the province or the city.
         */
        public Builder setCityWheelType(WheelType wheelType) {
            return this;
        }

        public Builder titleTextSize(int size) {
            return this;
        }

        public Builder titleTextColor(String color) {
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            return this;
        }

        public Builder confirTextColor(String color) {
            return this;
        }

        public Builder confirmTextSize(int size) {
            return this;
        }

        public Builder cancelTextColor(String color) {
            return this;
        }

        public Builder cancelTextSize(int size) {
            return this;
        }

        public Builder showBackground(boolean show) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder drawShadows(boolean drawShadows) {
            return this;
        }

        public Builder setLineColor(String color) {
            return this;
        }

        public Builder setLineHeigh(int height) {
            return this;
        }

        public Builder setShowGAT(boolean show) {
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
