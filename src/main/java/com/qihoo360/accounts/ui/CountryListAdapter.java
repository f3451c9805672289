/*
 * Feeds a list of countries mixed with group header entries to a list view, and supports
 * fast-scroll section indexing. Each row is drawn as a header or a country according to the
 * entry's isHeader flag, reusing recycled rows through holder objects kept in view tags.
 * getSections derives the section titles and two lookup tables from the entries' groups in list
 * order. The two lookup methods only read those tables, so getSections must run before either of
 * them is used.
 */
package com.qihoo360.accounts.ui;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;

    private List<CountryInfo> countries;

    /**
     * Section index to the first list position of that section; filled by getSections.
     */
    private SparseIntArray positionBySection;

    /**
     * List position to the index of the section containing it; filled by getSections.
     */
    private SparseIntArray sectionByPosition;

    public CountryListAdapter(Context cxt, List<CountryInfo> countries) {
        this.context = cxt;
        this.countries = countries;
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section maps to position
        // 0, and an unknown position maps to section 0.
        return positionBySection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionByPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        // Both tables are rebuilt from scratch on each call, so they match the list as it is at
        // that moment.
        positionBySection = new SparseIntArray();
        sectionByPosition = new SparseIntArray();

        int itemCount = this.getCount();
        List<String> sections = new ArrayList<String>();
        // Section 0 is always the common-countries label and always starts at position 0. The
        // entry at position 0 is never read, and grouping starts at position 1.
        sections.add(ResourceUtils.getString(context, R.string.qihoo_accounts_select_country_common));
        positionBySection.put(0, 0);
        sectionByPosition.put(0, 0);

        for (int i = 1; i < itemCount; i++) {
            String letter = getItem(i).getGroup();
            int sectionIndex = sections.size() - 1;
            // A new section opens whenever the group differs from the last section title, so
            // entries with equal groups must be adjacent. Example: groups A, A, B at positions 1
            // to 3 give sections [common, A, B], positionBySection {0:0, 1:1, 2:3} and
            // sectionByPosition {0:0, 1:1, 2:1, 3:2}.
            if (sections.get(sectionIndex) != null && !sections.get(sectionIndex).equals(letter)) {
                sections.add(letter);
                sectionIndex = sections.size() - 1;
                positionBySection.put(sectionIndex, i);
            }
            sectionByPosition.put(i, sectionIndex);
        }
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public CountryInfo getItem(int position) {
        return countries == null ? null : countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (countries == null) {
            return null;
        }
        // Recycled views are only handed back for the same view type, so the tag cast in each
        // binder matches the holder type it stored.
        if (getItemViewType(position) == 0) {
            return bindGroupItemView(position, convertView, parent);
        } else {
            return bindCountryItemView(position, convertView, parent);
        }

    }

    private View bindCountryItemView(int position, View convertView, ViewGroup parent) {
        CountryItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.qihoo_accounts_country_item_view, parent, false);
            holder = new CountryItemHolder();
            holder.countryName = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_name);
            holder.countryCode = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_code);
            convertView.setTag(holder);
        } else {
            holder = (CountryItemHolder) convertView.getTag();
        }
        CountryInfo country = countries.get(position);
        // Name and code are trimmed before display, so both must be non-null.
        holder.countryName.setText(country.getCountryName().trim());
        holder.countryCode.setText(country.getCountryCode().trim());
        return convertView;
    }

    private View bindGroupItemView(int position, View convertView, ViewGroup parent) {
        CountryGroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.qihoo_accounts_country_group_item_view, parent, false);
            holder = new CountryGroupHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_group_name);
            convertView.setTag(holder);
        } else {
            holder = (CountryGroupHolder) convertView.getTag();
        }
        CountryInfo country = countries.get(position);
        holder.groupName.setText(country.getGroup());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = group header, 1 = country item
        if (countries == null) {
            return 0;
        } else {
            return !countries.get(position).isHeader() ? 1 : 0;
        }
    }

    /**
     * Only takes effect while no list is held. Once a list is set, later calls are ignored and the
     * adapter is not refreshed.
     */
    public void setCountries(List<CountryInfo> countries) {
        if (this.countries == null) {
            this.countries = countries;
        }
    }
}
