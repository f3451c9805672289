/*
 * Flattens titled sections into a single list for BaseRecyclerAdapter, adding rows of three
 * reserved negative view types between and around the sections' items. Each addItem call appends
 * to its section, stores the section's footer flag and rebuilds the whole flat list. Sections keep
 * the order in which their titles were first added.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.qihoo360.accounts.userinfo.settings.R;

import java.util.ArrayList;

/**
 * Grouped SettingsRecyclerView adapter, with corresponding layout.
 *
 */
public class GroupedRecyclerAdapter extends BaseRecyclerAdapter<Object> {

    private ArrayMap<String, ArrayList<Item>> sectionMap = new ArrayMap<>();
    private ArrayList<String> sectionKeys = new ArrayList<>();
    private ArrayMap<String, Boolean> sectionHasFooter = new ArrayMap<>();
    private ArrayList<Item<Object>> items;
    private boolean showTopDivider = true;
    private boolean showBottomDivider = true;

    public GroupedRecyclerAdapter(Context context) {
        this(context, R.layout.group_list_divider_item, R.layout.group_list_blok_split_line,
                R.layout.group_list_split_line);
    }

    public GroupedRecyclerAdapter(Context context, int dividerRes, int spaceRes, int splitRes) {
        super(context);
        items = new ArrayList<>();
        addViewType(-1, dividerRes, DefaultViewHolder.class); // 空白条
        addViewType(-2, spaceRes, DefaultViewHolder.class); // 间隔线
        addViewType(-3, splitRes, DefaultViewHolder.class); // 分隔线
    }

    public void addItem(String sectionTitle, int viewType, Object data) {
        addItemWithFlag(sectionTitle, viewType, data, true);
    }

    public void addItemWithFlag(String sectionTitle, int viewType, Object data, boolean withDivider) {
        // Negative types are reserved for the three built-in rows, and 0 is accepted.
        if (viewType < 0) {
            throw new IllegalArgumentException("viewType must bigger than 0.");
        }
        ArrayList<Item> section = sectionMap.get(sectionTitle);
        if (section == null) {
            section = new ArrayList<>();
            sectionKeys.add(sectionTitle);
        }

        section.add(new Item(viewType, data));
        sectionMap.put(sectionTitle, section);
        // The flag from the latest call for a title applies to the whole section.
        sectionHasFooter.put(sectionTitle, withDivider);
        rebuildItems();
    }

    /**
     * This does not rebuild, so the rows shown stay until rebuildItems runs.
     */
    public void clearSections() {
        sectionMap.clear();
        sectionKeys.clear();
        sectionHasFooter.clear();
    }

    /**
     * With both divider flags set, section A with two items and a footer plus section B with one
     * item and no footer yield -1, -2, A0, -3, A1, -2, -1, B0, -1.
     */
    public void rebuildItems() {
        items.clear();
        for (int i = 0; i < sectionKeys.size(); i++) {
            String key = sectionKeys.get(i);

            if (showBottomDivider && (i != 0 || showTopDivider)) {
                items.add(new Item(-1, null));
            }

            // Each key in sectionKeys has a stored flag, so the unboxing here never meets null.
            boolean hasFooter = sectionHasFooter.get(key);
            if (hasFooter) {
                items.add(new Item(-2, null));
            }

            ArrayList<Item> section = sectionMap.get(key);
            for (int j = 0; j < section.size(); j++) {
                items.add(section.get(j));

                if (j != section.size() - 1) {
                    items.add(new Item(-3, null));
                }
            }

            if (hasFooter) {
                items.add(new Item(-2, null));
            }

            if (i == sectionKeys.size() - 1) {
                items.add(new Item(-1, null));
            }
        }
        clearItems();
        addItems(items);
        notifyDataSetChanged();
    }
}
