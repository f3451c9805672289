package com.qihoo360.accounts.userinfo.settings.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.userinfo.settings.model.PickerData;
import com.qihoo360.accounts.userinfo.settings.storage.AssetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The provinces and cities the area picker offers, read from an asset holding an array of
 * [province, [city, ...]]. Provinces and the cities of each are numbered from 0 in file order, the
 * numbers the account server keeps an area by ("province_city").
 */
public class ProvinceHelper {

    private static final String AREA_FILE = "qihoo_accounts_area.json";

    private static ProvinceHelper instance;

    private final Context context;

    private final ArrayList<PickerData> provinces = new ArrayList<>();

    public static ProvinceHelper getInstance(Context context) {
        synchronized (ProvinceHelper.class) {
            if (instance == null) {
                instance = new ProvinceHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    private ProvinceHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the named area file, the app's own when the name is empty, unless one is loaded and
     * reload is false.
     */
    public synchronized void load(String fileName, boolean reload) {
        if (!provinces.isEmpty() && !reload) {
            return;
        }
        provinces.clear();
        try {
            JSONArray array = new JSONArray(AssetReader.readAsset(context, TextUtils.isEmpty(fileName) ? AREA_FILE : fileName));
            for (int i = 0; i < array.length(); i++) {
                JSONArray cities = array.getJSONArray(i).getJSONArray(1);
                PickerData province = new PickerData();
                province.setSelected(array.getJSONArray(i).getString(0));
                province.setSelectedIndex(i);
                ArrayList<String> names = new ArrayList<>();
                for (int j = 0; j < cities.length(); j++) {
                    names.add(cities.getString(j));
                    province.addOption(cities.getString(j), j);
                }
                province.setOptions(names);
                provinces.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<PickerData> getProvinceList() {
        load("", false);
        return provinces;
    }

    /**
     * The city names of each province, in the order of getProvinceList.
     */
    public ArrayList<ArrayList<String>> getCitiesList() {
        ArrayList<ArrayList<String>> cities = new ArrayList<>();
        for (PickerData province : getProvinceList()) {
            cities.add(new ArrayList<>(province.getOptions()));
        }
        return cities;
    }

    /**
     * Null when no province has that number.
     */
    public PickerData getProvinceByIndex(int index) {
        for (PickerData province : getProvinceList()) {
            if (province.getSelectedIndex() == index) {
                return province;
            }
        }
        return null;
    }
}
