/*
 * Keeps one process-wide registry from string keys to item classes and builds a fresh item by
 * reflection on each create call. The private constructor fills six default entries; add
 * overwrites, addNoRepeat keeps the first class under a key, removeAll empties the map, and reset
 * restores only the defaults.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import java.util.HashMap;
import java.util.Map;

public class PassiveShowItemFactory {

    private Map<String, Class<? extends PassiveShowItem>> mAllItems;

    /**
     * The null check matters only on the first call from the constructor; reset reuses the emptied
     * map.
     */
    private void defaultInit() {
        if (mAllItems == null) {
            mAllItems = new HashMap<String, Class<? extends PassiveShowItem>>();
        }
        mAllItems.put("SMS", PhonePassiveShowItem.class);
        mAllItems.put("qq", QqPassiveShowItem.class);
        mAllItems.put("Sina", SinaWeiboPassiveShowItem.class);
        mAllItems.put("weixin", WeChatPassiveShowItem.class);
        mAllItems.put("PhonePwd", PhonePwdPassiveShowItem.class);
        mAllItems.put("default_360", QihooAccountPassiveShowItem.class);
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so exactly one factory is built.
     */
    private static class PassiveShowItemFactoryHolder {
        public static final PassiveShowItemFactory mFactory = new PassiveShowItemFactory();
    }

    public static PassiveShowItemFactory getInstance() {
        return PassiveShowItemFactoryHolder.mFactory;
    }

    private boolean hasItem(String key) {
        if (mAllItems != null) {
            return mAllItems.containsKey(key);
        }
        return false;
    }

    public void add(String key, Class<? extends PassiveShowItem> zClass) {
        mAllItems.put(key, zClass);
    }

    public void addNoRepeat(String key, Class<? extends PassiveShowItem> zClass) {
        if (!hasItem(key)) {
            add(key, zClass);
        }
    }

    /**
     * Returns null for an unknown key and for any exception thrown while instantiating, such as a
     * class without an accessible no-argument constructor.
     */
    public PassiveShowItem create(String key) {
        try {
            Class<? extends PassiveShowItem> zClass = mAllItems.get(key);
            if (zClass == null) {
                return null;
            }
            return zClass.newInstance();
        } catch (Exception e) {
        }
        return null;
    }

    public void removeAll() {
        mAllItems.clear();
    }

    public void reset() {
        removeAll();
        defaultInit();
    }

    private PassiveShowItemFactory() {
        defaultInit();
    }
}
