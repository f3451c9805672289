/*
 * Collects integer item types into ordered groups and packs them into a Bundle as a list of lists
 * under one key. Groups sit in a TreeMap keyed by group index, so they come out in ascending index
 * order. Items added without a group go to a default list, which build() stores under
 * Integer.MAX_VALUE so that it sorts last. A GroupBuilder gathers items for one index, and group()
 * hands them to the builder it was given and returns that builder for chaining. A later group with
 * the same index replaces the earlier one, and empty groups are never stored.
 */
package com.qihoo360.accounts.userinfo.settings;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SettingListBuilder {

    /**
     * Maps a group index to its item list, iterated in ascending key order: groups added as 2, 0
     * and then the default come out as 0, 2, MAX_VALUE.
     */
    private TreeMap<Integer,ArrayList<Integer>> mSettingListItemsMap;
    private ArrayList<Integer> mDefultGroupItems;

    // Items added without a group are placed in a final group after all others
    private static final int DEFAULT_INDEX = Integer.MAX_VALUE;

    public SettingListBuilder(){
        mSettingListItemsMap = new TreeMap<>();
        mDefultGroupItems = new ArrayList<>();
    }


    private Bundle convertToBundle(){

        Bundle bundle = new Bundle();

        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();

        // Output order follows group index, not the order in which groups were added.
        for (Map.Entry<Integer,ArrayList<Integer>> entry: mSettingListItemsMap.entrySet()) {

            groups.add(entry.getValue());
        }

       bundle.putSerializable("qihoo_accounts_setting_list_items",groups);

        return bundle;

    }

    /**
     * put replaces any group already stored at this index.
     */
    private void setSettingGroup(int groupIndex,ArrayList<Integer> groupItems){
        mSettingListItemsMap.put(groupIndex,groupItems);
    }

    public Bundle build(){
        // An empty default list is skipped, so there is no empty trailing group.
        if (mDefultGroupItems.size()!=0){
            setSettingGroup(DEFAULT_INDEX,mDefultGroupItems);
        }

        return convertToBundle();

    }

    public GroupBuilder groupBuilder(SettingListBuilder builder,int groupIndex){
        return new GroupBuilder(builder,groupIndex);
    }

    public SettingListBuilder item(int itemType){
        mDefultGroupItems.add(itemType);
        return this;
    }

    public SettingListBuilder items(int... itemTypes){

        if(itemTypes!=null){
            // Null or empty varargs leave the default list unchanged.
            if(itemTypes.length == 0){
                return this;
            }else {

                for (int type:itemTypes) {
                    mDefultGroupItems.add(type);
                }
            }
        }
        return this;
    }

    /**
     * Items are stored into the builder passed to the constructor, which need not be the enclosing
     * instance.
     */
    public class GroupBuilder {

        SettingListBuilder settingListBuilder;
        int groupIndex;
        ArrayList<Integer> groupItems;

        public GroupBuilder(SettingListBuilder settingListBuilder,int groupIndex){
            this.settingListBuilder = settingListBuilder;
            this.groupIndex = groupIndex;
            this.groupItems = new ArrayList<>();
        }

        public SettingListBuilder group(){

            // An empty group is not stored, so an earlier group at the same index survives.
            if(groupItems.size()!=0){
                settingListBuilder.setSettingGroup(groupIndex,groupItems);
            }

            return settingListBuilder;

        }

        public GroupBuilder groupItem(int type){

            groupItems.add(type);
            return this;
        }

        public GroupBuilder groupItems(int... itemTypes){
            if(itemTypes!=null){
                if(itemTypes.length == 0){
                    return this;
                }else {

                    for (int type:itemTypes) {
                        groupItems.add(type);
                    }
                }
            }
            return this;
        }
    }
}
