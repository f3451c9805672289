/*
 * Persists the chosen country for phone entry in the private "country_info" preferences file.
 * saveCountry writes the name, code and number pattern under separate keys, and saveDefaultCountry
 * does the same for the built-in default. getCountryInfo and saveCountryInfo instead read and
 * write one free-form string under the "country_info" key, which saveCountry never touches.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.model.CountryInfo;

public class CountryPrefs {
    public static void saveDefaultCountry(Context context) {
        saveCountry(context, getDefaultCountry(context));
    }

    public static void saveCountry(Context context, CountryInfo countryInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("country_info", Context.MODE_PRIVATE).edit();
        editor.putString("country_name", countryInfo.getCountryName());
        editor.putString("country_code", countryInfo.getCountryCode());
        editor.putString("country_pattern", countryInfo.getPattern());
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    public static CountryInfo getDefaultCountry(Context context) {
        String name = ResourceUtils.getString(context, R.string.qihoo_accounts_default_country_name);
        String code = "+86";
        // As a whole-string match, the default pattern accepts optional leading whitespace
        // followed by 5 to 15 digits, so " 13800000000" passes.
        return new CountryInfo(name, code, "\\s*[0-9]{5,15}", "");
    }

    public static String getCountryInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("country_info", Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved under this key.
        return prefs.getString("country_info", "");
    }

    public static void saveCountryInfo(Context context, String info) {
        SharedPreferences prefs = context.getSharedPreferences("country_info", Context.MODE_PRIVATE);
        prefs.edit().putString("country_info", info).commit();
    }
}
