/*
 * Turns nested lists of integer setting ids into matching nested lists of PickerBuilder items,
 * each set up with a style, a label and a default text or image chosen by id. createItemGroups
 * walks the outer list, createItemsForIds walks each inner list, and createItem builds each item.
 * Every built item is recorded in itemMap under its id, but only the ids whose case appends to
 * items land in that list. Both collections persist and grow across calls, so getItems and
 * getItemMap reflect every group created so far.
 */
package com.qihoo360.accounts.userinfo.settings;

import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;
import com.qihoo360.accounts.userinfo.settings.model.PickerBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingItemList {

    /**
     * Keyed by id, so a repeated id replaces the earlier entry and only the latest item for that
     * id is kept.
     */
    private HashMap<Integer, PickerBuilder> itemMap = new HashMap<>();
    /**
     * Receives only ids 1 to 13 and 18, in creation order, with 11 to 13 included only when their
     * login type is registered; a repeated id is appended again.
     */
    private ArrayList<PickerBuilder> items = new ArrayList<>();

    /**
     * Returns null rather than an empty list for null or empty input; otherwise one item per id in
     * the same order, including items that were never added to items.
     */
    private ArrayList<PickerBuilder> createItemsForIds(ArrayList<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return null;
        }
        ArrayList<PickerBuilder> result = new ArrayList<>();
        for (int itemId : ids) {
            PickerBuilder item = createItem(itemId);
            result.add(item);
        }
        return result;
    }

    /**
     * Each inner list maps to one group at the same index, and a null or empty inner list yields a
     * null group entry, so callers must tolerate nulls. A null or empty outer list returns null.
     * Example: [[1,2],[],[19]] gives [[avatar item, username item], null, [logout item]].
     */
    public ArrayList<ArrayList<PickerBuilder>> createItemGroups(ArrayList<ArrayList<Integer>> listIds) {
        if (listIds == null || listIds.isEmpty()) {
            return null;
        }
        ArrayList<ArrayList<PickerBuilder>> result = new ArrayList<>();
        for (ArrayList<Integer> ids : listIds) {
            ArrayList<PickerBuilder> child = createItemsForIds(ids);
            result.add(child);
        }
        return result;
    }

    /**
     * Always returns a new, non-null item and records it in itemMap, even for an unknown id, which
     * gets no style or label.
     */
    private PickerBuilder createItem(int itemId) {
        PickerBuilder item = new PickerBuilder();
        switch (itemId) {
            // In every configured case the style value equals the id, so the style alone
            // identifies the setting.
            case 1:
                item.setStyle(1);
                item.setLabelRes(R.string.qihoo_accounts_setting_avatar);
                // Only ids 1 and 18 pass a drawable resource to setDefaultImageRes; the other
                // listed ids pass a string resource to setDefaultContentRes.
                item.setDefaultImageRes(R.drawable.qihoo_accounts_settings_default_avatar);
                items.add(item);
                break;

            case 2:
                item.setStyle(2);
                item.setLabelRes(R.string.qihoo_accounts_setting_username);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;
            case 3:
                item.setStyle(3);
                item.setLabelRes(R.string.qihoo_accounts_setting_nickname);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;
            case 4:
                item.setStyle(4);
                item.setLabelRes(R.string.qihoo_accounts_setting_sex);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;
            case 5:
                item.setStyle(5);
                item.setLabelRes(R.string.qihoo_accounts_setting_birthday);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;
            case 6:
                item.setStyle(6);
                item.setLabelRes(R.string.qihoo_accounts_setting_area);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;
            case 7:
                item.setStyle(7);
                item.setLabelRes(R.string.qihoo_accounts_setting_personalized_signature);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;
            case 8:
                item.setStyle(8);
                item.setLabelRes(R.string.qihoo_accounts_setting_nation);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_content_default);
                items.add(item);
                break;

            case 9:
                item.setStyle(9);
                item.setLabelRes(R.string.qihoo_accounts_setting_phone_number);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_bind_default);
                items.add(item);
                break;
            case 10:
                item.setStyle(10);
                item.setLabelRes(R.string.qihoo_accounts_setting_login_email);
                item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_bind_default);
                items.add(item);
                break;

            // If the login type is not registered, the item keeps no style or label and is left
            // out of items, yet it is still returned and stored in itemMap.
            case 11:
                if (isPlatformAvailable("weixin")) {
                    item.setStyle(11);
                    item.setLabelRes(R.string.qihoo_accounts_setting_wechat);
                    item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_bind_default);
                    items.add(item);
                }
                break;
            case 12:
                if (isPlatformAvailable("qq")) {
                    item.setStyle(12);
                    item.setLabelRes(R.string.qihoo_accounts_setting_qq);
                    item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_bind_default);
                    items.add(item);
                }
                break;
            case 13:
                if (isPlatformAvailable("Sina")) {
                    item.setStyle(13);
                    item.setLabelRes(R.string.qihoo_accounts_setting_sina);
                    item.setDefaultContentRes(R.string.qihoo_accounts_setting_item_bind_default);
                    items.add(item);
                }
                break;
            // Ids 14 to 17 and 19 set only a style and a label and are never appended to items.
            case 14:
                item.setStyle(14);
                item.setLabelRes(R.string.qihoo_accounts_setting_modify_password);
                break;
            case 15:
                item.setStyle(15);
                item.setLabelRes(R.string.qihoo_accounts_setting_login_records);
                break;
            case 16:
                item.setStyle(16);
                item.setLabelRes(R.string.qihoo_accounts_setting_security_check);
                break;
            case 17:
                item.setStyle(17);
                item.setLabelRes(R.string.qihoo_accounts_setting_close_account);
                break;

            case 18:
                item.setStyle(18);
                item.setLabelRes(R.string.qihoo_accounts_setting_account_manager);
                item.setDefaultImageRes(R.drawable.qihoo_accounts_item_default_avatar);
                items.add(item);
                break;
            case 19:
                item.setStyle(19);
                item.setLabelRes(R.string.qihoo_accounts_setting_logout);
                break;
            default:
                break;
        }
        // Runs for every id, including unknown ids and platform-gated ones that were skipped
        // above.
        itemMap.put(itemId, item);
        return item;
    }

    /**
     * Returns the field itself, so changes made by the caller alter this object's list.
     */
    public ArrayList<PickerBuilder> getItems() {
        return items;
    }

    /**
     * True when the ViewTypeRegistry singleton reports the given login type as registered.
     */
    private boolean isPlatformAvailable(String type) {
        return ViewTypeRegistry.getInstance().containsLoginType(type);
    }

    /**
     * Returns the live map, so caller edits affect later lookups.
     */
    public HashMap<Integer, PickerBuilder> getItemMap() {
        return itemMap;
    }
}
