// Stand-in for AndroidPicker's AddressPicker: province, city and county wheels over data parsed
// from JSON (areaName, cities, counties).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends WheelPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);
    }

    public static class Area {
        public String areaName;
    }

    public static class County extends Area {
    }

    public static class City extends Area {
        public List<County> counties = new ArrayList<>();
    }

    public static class Province extends Area {
        public List<City> cities = new ArrayList<>();
    }

    private final List<Province> provinces;
    private String selectedProvince;
    private String selectedCity;
    private String selectedCounty;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        provinceWheel = addWheel(row);
        cityWheel = addWheel(row);
        countyWheel = addWheel(row);
        setItems(provinceWheel, names(provinces), indexOf(provinces, selectedProvince));
        showCities(selectedCity, selectedCounty);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(null, null);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCounties(null);
            }
        });
    }

    private void showCities(String city, String county) {
        List<City> cities = currentCities();
        setItems(cityWheel, names(cities), indexOf(cities, city));
        showCounties(county);
    }

    private void showCounties(String county) {
        List<County> counties = currentCounties();
        setItems(countyWheel, names(counties), indexOf(counties, county));
    }

    private List<City> currentCities() {
        if (provinces.isEmpty() || provinces.get(provinceWheel.getValue()).cities == null) {
            return new ArrayList<>();
        }
        return provinces.get(provinceWheel.getValue()).cities;
    }

    private List<County> currentCounties() {
        List<City> cities = currentCities();
        if (cities.isEmpty() || cities.get(cityWheel.getValue()).counties == null) {
            return new ArrayList<>();
        }
        return cities.get(cityWheel.getValue()).counties;
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).areaName;
        }
        return names;
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).areaName != null && areas.get(i).areaName.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /** Reports the chosen names; a level with no entries is reported as "". */
    @Override
    protected void onSubmit() {
        if (listener == null || provinces.isEmpty()) {
            return;
        }
        List<City> cities = currentCities();
        List<County> counties = currentCounties();
        listener.onAddressPicked(provinces.get(provinceWheel.getValue()).areaName,
                cities.isEmpty() ? "" : cities.get(cityWheel.getValue()).areaName,
                counties.isEmpty() ? "" : counties.get(countyWheel.getValue()).areaName);
    }
}
