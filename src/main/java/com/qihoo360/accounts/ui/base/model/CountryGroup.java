/*
 * Reads one group of the country list from JSON and keeps its title and its countries. Each
 * CountryInfo is tagged with the group title.
 */
package com.qihoo360.accounts.ui.base.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the server's country list ({title, countries: [{name, code, pattern}]}).
 */
public class CountryGroup {
    private String title;
    private final List<CountryInfo> countries = new ArrayList<>();

    /**
     * Countries are appended, so parsing twice lists them twice. A missing key throws
     * JSONException and keeps the countries read before it.
     */
    public void parse(JSONObject group) throws JSONException {
        // The title is read before the loop because every country copies it as its group.
        title = group.getString("title");
        JSONArray list = group.getJSONArray("countries");
        for (int i = 0; i < list.length(); i++) {
            JSONObject country = list.getJSONObject(i);
            countries.add(new CountryInfo(country.getString("name"), country.getString("code"),
                    country.getString("pattern"), title));
        }
    }

    public String getTitle() {
        return title;
    }

    public List<CountryInfo> getCountries() {
        return countries;
    }
}
