/*
 * Country-list page view. CountrySelectPresenter hands it the rows and the section titles, then
 * learns which row was tapped through the listener. The Sidebar is tied to the ListView and to a
 * header TextView when the view is created. Its sections are set and refreshed in separate calls.
 * setAdapterCountries must run before notifyCountryList and before any tap, because both use the
 * adapter it creates.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.CountryListAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.base.view.CountryListView;
import com.qihoo360.accounts.ui.widget.Sidebar;
import com.qihoo360.accounts.ui.widget.TitleBar;

import java.util.List;

/**
 * The country list: group headers and countries, with the group index on the right; a tapped
 * country goes back to the phone page.
 */
@PageHandlers(CountrySelectPresenter.class)
public class CountrySelectFragment extends BasePage implements CountryListView {
    private View mRootView;
    private ListView mListView;
    private Sidebar mSidebar;
    private CountryListAdapter mAdapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Inflated once. When the page is shown again, the old view is detached from its former
        // parent, since a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_country_select, container, false);
            new TitleBar(this, mRootView, args).setTitleRes(R.string.qihoo_accounts_select_countrys_top_title);
            mListView = (ListView) mRootView.findViewById(R.id.qihoo_accounts_select_country_list);
            mSidebar = (Sidebar) mRootView.findViewById(R.id.qihoo_accounts_sidebar);
            // The Sidebar and the ListView are joined only here, at first creation.
            mSidebar.setListView(mListView);
            mSidebar.setHeader((TextView) mRootView.findViewById(R.id.qihoo_accounts_sidebar_header));
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setSidebarSections(List<String> list) {
        // setSidebarSections supplies the titles and notifySidebarSections asks the Sidebar to
        // refresh.
        mSidebar.setSections(list);
    }

    @Override
    public void notifySidebarSections() {
        mSidebar.refresh();
    }

    @Override
    public void setAdapterCountries(List<CountryInfo> list) {
        // Each call builds a new adapter, replacing the old one and the list it showed.
        mAdapter = new CountryListAdapter(mActivity, list);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void notifyCountryList() {
        // Redraws the current adapter, so setAdapterCountries must already have run.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnCountrySelectListener(final CountrySelectListener listener) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position goes straight to the adapter and no row is filtered here, so the
                // listener gets whatever item sits at that row.
                listener.onCountrySelected(mAdapter.getItem(position));
            }
        });
    }
}
