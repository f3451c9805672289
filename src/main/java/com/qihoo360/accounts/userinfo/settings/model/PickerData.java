/*
 * Picker item model that keeps a two-way mapping between option names and indexes, an options
 * list, and a selected name and index. The selected name and the selected index are set separately
 * and are not kept in sync with each other or with the mapping. As a wheel item it displays the
 * selected name.
 */
package com.qihoo360.accounts.userinfo.settings.model;

import android.util.SparseArray;

import com.qihoo360.accounts.userinfo.settings.widget.wheelview.interfaces.WheelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickerData implements WheelItem {
    private Map<String, Integer> indexByName;
    private List<String> options;
    private String selected;
    private int selectedIndex;
    private SparseArray<String> nameByIndex;

    public void addOption(String name, int index) {
        if (this.indexByName == null) {
            // Both maps are created on the first addOption call, so before that lookups take the
            // empty branch.
            this.indexByName = new HashMap();
        }
        // A repeated name overwrites its index but the old index entry stays. For example,
        // addOption("a",1) then addOption("a",2) leaves a→2 and both 1→a and 2→a.
        this.indexByName.put(name, index);
        if (this.nameByIndex == null) {
            this.nameByIndex = new SparseArray<>();
        }
        this.nameByIndex.put(index, name);
    }

    public void setSelected(String str) {
        this.selected = str;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public String getSelected() {
        return this.selected;
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    public List<String> getOptions() {
        return this.options;
    }

    public int indexOf(String str) {
        Map<String, Integer> map = this.indexByName;
        // -1 is returned only when no option has been added yet.
        if (map == null || map.isEmpty()) {
            return -1;
        }
        return this.indexByName.get(str).intValue();
    }

    public String nameAt(int i) {
        SparseArray<String> sparseArray = this.nameByIndex;
        if (sparseArray == null || sparseArray.size() == 0) {
            return null;
        }
        // SparseArray.get returns null for an index that was never added.
        return this.nameByIndex.get(i);
    }

    public void setOptions(List<String> list) {
        this.options = list;
    }

    @Override
    public String getText() {
        // The wheel shows the selected name, not an entry from options.
        return getSelected();
    }
}
