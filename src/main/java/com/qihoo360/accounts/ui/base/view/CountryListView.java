/*
 * Country list with a section sidebar: set and notify methods come in pairs for the sections and
 * the countries, and a listener receives the chosen CountryInfo.
 */
package com.qihoo360.accounts.ui.base.view;

import java.util.List;

import com.qihoo360.accounts.ui.base.model.CountryInfo;

public interface CountryListView {

    public interface CountrySelectListener {
        void onCountrySelected(CountryInfo countryInfo);
    }

    void setSidebarSections(List<String> list);

    void notifySidebarSections();

    void setAdapterCountries(List<CountryInfo> list);

    void notifyCountryList();

    void setOnCountrySelectListener(CountrySelectListener listener);
}
