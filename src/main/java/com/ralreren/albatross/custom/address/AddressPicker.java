/*
 * A three-wheel picker over a list of provinces. makeCenterView builds the wheels, then fillCities
 * and fillCounties load each lower wheel from the item chosen above it. provinceIndex, cityIndex
 * and countyIndex are the shared state: the wheel callbacks update them, and cities() and
 * counties() read them to find the current lists. A user scroll on the province wheel reloads
 * cities and counties; one on the city wheel reloads counties. onSubmit turns the indices back
 * into objects for the listener. setHideCounty and setSelectedItem act only if called before the
 * wheels are built.
 */
package com.ralreren.albatross.custom.address;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and county wheels; choosing a province refills the cities, choosing a city
 * refills the counties. The data is a list of provinces, each holding its cities and counties.
 */
public class AddressPicker extends WheelPicker {

    /**
     * Stored as given. A province with null cities, or a city with null counties, is treated as
     * empty.
     */
    private final ArrayList<Province> provinces;
    private boolean hideCounty;
    /**
     * Start names, matched exactly against the area names, and read only when the wheels are
     * built.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    /**
     * Current positions on the three wheels. cityIndex and countyIndex are reset whenever the
     * wheel above them is refilled, so they index the lists that cities() and counties() return.
     */
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private WheelView cityWheel;
    private WheelView countyWheel;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Names to start on; a name not found starts on the first item. */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        WheelView provinceWheel = makeWheel(layout);
        cityWheel = makeWheel(layout);
        countyWheel = makeWheel(layout);
        // The county wheel is built and filled even when hidden; only its visibility changes, and
        // onSubmit then reports no county.
        countyWheel.setVisibility(hideCounty ? View.GONE : View.VISIBLE);

        List<String> names = new ArrayList<>();
        for (Province p : provinces) {
            names.add(p.getAreaName());
        }
        // indexOf gives -1 for a name that is not found, and Math.max turns that into the first
        // item. A start province absent from the list therefore selects index 0.
        provinceIndex = Math.max(names.indexOf(selectedProvince), 0);
        provinceWheel.setItems(names, provinceIndex);
        // Cities and then counties are filled from the chosen start province, so all three wheels
        // agree before any scroll.
        fillCities(selectedCity, selectedCounty);

        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                provinceIndex = index;
                // Reloads the lower wheels only on a user scroll and resets them to their first
                // item. Other selections leave the lower wheels as they are.
                if (isUserScroll) {
                    fillCities("", "");
                }
            }
        });
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                cityIndex = index;
                if (isUserScroll) {
                    fillCounties("");
                }
            }
        });
        countyWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(boolean isUserScroll, int index, String item) {
                countyIndex = index;
            }
        });
        return layout;
    }

    private WheelView makeWheel(LinearLayout layout) {
        WheelView wheel = new WheelView(activity);
        wheel.setTextSize(textSize);
        wheel.setTextColor(textColorNormal, textColorFocus);
        wheel.setLineVisible(lineVisible);
        wheel.setLineColor(lineColor);
        wheel.setOffset(offset);
        // Width 0 with weight 1 gives the visible wheels equal widths. A GONE county wheel takes
        // no space, so the two remaining wheels split the row.
        layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private void fillCities(String city, String county) {
        List<String> names = new ArrayList<>();
        for (City c : cities()) {
            names.add(c.getAreaName());
        }
        // An unmatched city name falls back to index 0, and the counties are then filled from that
        // city.
        cityIndex = Math.max(names.indexOf(city), 0);
        cityWheel.setItems(names, cityIndex);
        fillCounties(county);
    }

    private void fillCounties(String county) {
        List<String> names = new ArrayList<>();
        for (County c : counties()) {
            names.add(c.getAreaName());
        }
        countyIndex = Math.max(names.indexOf(county), 0);
        countyWheel.setItems(names, countyIndex);
    }

    private List<City> cities() {
        // An empty province list gives no cities instead of an index error. Otherwise
        // provinceIndex must be within the list.
        List<City> cities = provinces.isEmpty() ? null : provinces.get(provinceIndex).getCities();
        return cities != null ? cities : new ArrayList<City>();
    }

    private List<County> counties() {
        List<City> cities = cities();
        // Calls cities() again, so the counties come from the city at cityIndex within the current
        // province.
        List<County> counties = cities.isEmpty() ? null : cities.get(cityIndex).getCounties();
        return counties != null ? counties : new ArrayList<County>();
    }

    /** City and county are null when there are none; the county is also null when hidden. */
    @Override
    protected void onSubmit() {
        // With no listener or no provinces, nothing is reported, though the sheet has already
        // closed.
        if (listener == null || provinces.isEmpty()) {
            return;
        }
        List<City> cities = cities();
        List<County> counties = counties();
        // Example: a province whose city has no counties reports that province and city with a
        // null county.
        listener.onAddressPicked(provinces.get(provinceIndex),
                cities.isEmpty() ? null : cities.get(cityIndex),
                hideCounty || counties.isEmpty() ? null : counties.get(countyIndex));
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    /** An area with a name; the JSON key is areaName. */
    public static class Area {
        private String areaName;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    public static class Province extends Area {
        private List<City> cities;

        public List<City> getCities() {
            return cities;
        }

        public void setCities(List<City> cities) {
            this.cities = cities;
        }
    }

    public static class City extends Area {
        private List<County> counties;

        public List<County> getCounties() {
            return counties;
        }

        public void setCounties(List<County> counties) {
            this.counties = counties;
        }
    }

    public static class County extends Area {
    }
}
