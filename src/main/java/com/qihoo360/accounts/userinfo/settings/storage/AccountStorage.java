package com.qihoo360.accounts.userinfo.settings.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.userinfo.settings.model.AccountInfo;
import com.qihoo360.accounts.userinfo.settings.tools.ProvinceHelper;

import java.util.ArrayList;

/**
 * account storage
 */
public class AccountStorage {
    /**
     * singleton
     */
    private static volatile AccountStorage instance;

    /**
     * context
     */
    private Context context;

    /**
     * shared preferences for user info
     */
    private SharedPreferences preferences;

    /**
     * shared preferences editor
     */
    private SharedPreferences.Editor editor;

    /**
     * get instance
     *
     * @param context
     * @return instance
     */
    public static AccountStorage getInstance(Context context) {
        // Keeps only the application context, so a passed Activity is not retained. Locks
        // ProvinceHelper.class, the same monitor AccountBroadcast.getInstance uses.
        if (instance == null) {
            synchronized (ProvinceHelper.class) {
                if (instance == null) {
                    instance = new AccountStorage(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * constructor
     *
     * @param context
     */
    private AccountStorage(Context context) {
        this.context = context;
        // Every record lives in this one private file, and a single shared editor does all the
        // writes.
        preferences = this.context.getApplicationContext()
                .getSharedPreferences("sp.setting.account.manager", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * get account key list by group index
     *
     * @param groupIndex
     * @return key list
     */
    private ArrayList<String> getAccountKeys(int groupIndex) {
        ArrayList<String> accountKeyList = new ArrayList<>();

        if (isValidGroup(groupIndex)) {
            // One character per slot, with '1' meaning occupied. Missing flags read as ten '0's,
            // giving an empty list. For example, "0100000001" yields the keys for slots 1 and 9.
            String flags = readFlags(flagsKeyOf(groupIndex));
            char c;
            for (int i = 0; i < flags.length(); i++) {
                c = flags.charAt(i);
                if (c == KEEP.charAt(0)) {
                    accountKeyList.add(getAccountKey(groupIndex, i));
                }
            }
        }

        return accountKeyList;
    }

    /**
     * get front account spkey
     *
     * @param groupIndex
     * @return front account key
     */
    private String getFrontAccountKey(int groupIndex) {
        // "" when no front account is recorded, which getAccount turns into null.
        return readString(frontKeyOf(groupIndex), "");
    }

    /**
     * frontkey of group
     */
    private String frontKeyOf(int groupIndex) {
        // For example, group 2 gives "sp.front.account2". The index is not range-checked here.
        return "sp.front.account" + groupIndex;
    }

    /**
     * get flags key of given group
     *
     * @param groupIndex
     * @return key
     */
    private String flagsKeyOf(int groupIndex) {
        return "sp.account.list.flags" + groupIndex;
    }

    /**
     * key of account group
     *
     * @param groupIndex
     * @return key
     */
    private String groupKeyOf(int groupIndex) {
        // An out-of-range group gives "", which makes getAccountKey return "".
        return isValidGroup(groupIndex) ? "sp.group" + groupIndex : "";
    }

    /**
     * count accounts of given group
     *
     * @param groupIndex
     * @return accounts count
     */
    public int countAccounts(int groupIndex) {
        return getAccountKeys(groupIndex).size();
    }

    /**
     * get accounts of given group
     *
     * @param groupIndex
     * @return accounts
     */
    public ArrayList<AccountInfo> getAccounts(int groupIndex) {
        ArrayList<AccountInfo> list = new ArrayList<>();
        if (!isValidGroup(groupIndex)) {
            return list;
        }

        // skip keys whose account cannot be read
        ArrayList<String> keyList = getAccountKeys(groupIndex);
        AccountInfo accountInfo;
        for (String key : keyList) {
            accountInfo = getAccount(key);
            if (accountInfo != null) {
                list.add(accountInfo);
            }
        }

        return list;
    }

    /**
     * write account to account storage for front account of given group
     *
     * @param accountInfo
     */
    public boolean setFrontAccount(AccountInfo accountInfo) {
        boolean isValid = (accountInfo != null && isValidAccountKey(accountInfo.spKey));

        // The front record is written under accountInfo.groupIndex, so it must match the group
        // digit inside spKey.
        return isValid && putFrontAccount(accountInfo.groupIndex, accountInfo.spKey);
    }

    /**
     * get front account of given group
     *
     * @param groupIndex
     * @return front account
     */
    public AccountInfo getFrontAccount(int groupIndex) {
        return getAccount(getFrontAccountKey(groupIndex));
    }

    /**
     * get remaining slots
     *
     * @param groupIndex
     * @return available slots count
     */
    public int getRemainingSlots(int groupIndex) {
        // For example, 3 occupied slots leave 7. An invalid group reports the full 10.
        return isValidGroup(groupIndex) ? MAX_ACCOUNT_COUNT_PER_GROUP - countAccounts(groupIndex)
                : MAX_ACCOUNT_COUNT_PER_GROUP;
    }

    /**
     * encrypt account and store it under the given slot key
     *
     * @param accountInfo
     * @param accountKey
     * @return write result
     */
    private boolean saveAccount(String accountKey, AccountInfo accountInfo) {
        // A null accountInfo encodes to "", which blanks the stored value for that slot.
        return writeString(accountKey, AccountCodec.encodeAccountInfo(context, accountInfo));
    }

    /**
     * reset given flags
     *
     * @param flagsKey
     * @return reset result
     */
    private boolean resetFlags(String flagsKey) {
        return writeString(flagsKey, DISCARD_ALL);
    }

    /**
     * group index from spkey
     *
     * @return group index(-1 for invalid spkey)
     */
    private int parseGroupIndex(String spKey) {
        // For example, "sp.group2.account5" gives 2.
        return isValidAccountKey(spKey) ? spKey.charAt(8) - '0' : -1;
    }

    /**
     * 保存账号分组状态
     *
     * @param flags
     * @return 保存是否成功
     */
    private boolean saveGroupFlags(String flags) {
        return writeString("sp.account.group.flags", flags);
    }

    /**
     * 从数据库中移除指定key的账号信息
     *
     * @param accountInfo
     * @return 是否成功移除
     */
    public boolean removeAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return false;
        }

        String key = accountInfo.spKey;
        int groupIndex = accountInfo.groupIndex;

        // 对于不合法的key值直接返回
        if (!isValidAccountKey(key)) {
            return false;
        }

        // 前台账号被移除时清空前台账号记录
        if (isFrontAccount(accountInfo)) {
            putFrontAccount(groupIndex, "");
        }

        // The slot is freed before the emptiness check below, so that check counts the group
        // without this account.
        setSlotFlag(key, DISCARD);
        saveAccount(key, null);

        // 分组内已无账号时将分组标记为空闲
        boolean extraCondition = (getAccountKeys(groupIndex).size() == 0);
        if (extraCondition) {
            setGroupFlag(groupIndex, DISCARD);
        }

        return true;
    }

    /**
     * 获取指定分组下的某个空闲账号信息
     *
     * @param groupIndex
     * @return 账号key
     */
    public String getFreeAccountKey(int groupIndex) {
        // Returns "" for an invalid or full group. Otherwise returns the lowest free slot, e.g.
        // flags "1101111111" give slot 2.
        if (!isValidGroup(groupIndex) || countAccounts(groupIndex) >= MAX_ACCOUNT_COUNT_PER_GROUP) {
            return "";
        }

        String accountFlags = readFlags(flagsKeyOf(groupIndex));
        char c;
        for (int i = 0; i < accountFlags.length(); i++) {
            c = accountFlags.charAt(i);
            if (c == DISCARD.charAt(0)) {
                return getAccountKey(groupIndex, i);
            }
        }

        return "";
    }

    /**
     * 获取所有账号信息
     *
     * @return 账号列表
     */
    public ArrayList<AccountInfo> getAllAccounts() {
        ArrayList<AccountInfo> list = new ArrayList<>();

        ArrayList<AccountInfo> tempArray;
        // Results are ordered by group 0 to 2, then by slot within each group.
        for (int i = 0; i < MAX_ACCOUNT_GROUP_COUNT; i++) {
            tempArray = getAccounts(i);
            if (tempArray != null && tempArray.size() != 0) {
                list.addAll(tempArray);
            }
        }

        return list;
    }

    /**
     * 判断当前是否是保持前台的账号
     *
     * @param accountInfo
     * @return true:是保持前台账号
     */
    public boolean isFrontAccount(AccountInfo accountInfo) {
        // spKey must be non-null. It is compared with the front record of accountInfo.groupIndex.
        return accountInfo != null && accountInfo.spKey.equals(getFrontAccountKey(accountInfo.groupIndex));
    }

    /**
     * 判断当前key是否合法
     *
     * @param key
     * @return 是否合法
     */
    private boolean isValidAccountKey(String key) {
        // The accepted form is exactly 18 characters: "sp.group" + group digit 0-2 + ".account" +
        // slot digit 0-9, e.g. "sp.group1.account7".
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // 长度不符合要求直接返回false
        if (key.length() != 18) {
            return false;
        }

        // 前缀不符合要求直接返回false
        if (!key.startsWith("sp.group")) {
            return false;
        }

        // 分组信息不合法
        int groupIndex = key.charAt(8) - '0';
        if (!isValidGroup(groupIndex)) {
            return false;
        }

        // 槽索引不合法
        key = key.substring(9);
        if (!key.startsWith(".account") ||
                !isValidSlot(key.charAt(8) - '0')) {
            return false;
        }

        return true;
    }

    /**
     * 是否所有的分组都占满了账号
     *
     * @return 是否所有的分组都占满了账号
     */
    public boolean isAllGroupsFull() {
        // True only when the stored group flags are exactly "111". Missing flags read as "000".
        return FULL_GROUP.equals(loadGroupFlags());
    }

    /**
     * 将指定key与value写入sharedPreferences中
     *
     * @param key
     * @param value
     * @return 保存是否成功
     */
    private boolean saveString(String key, String value) {
        return writeString(key, value);
    }

    /**
     * 获取指定group的状态flag
     *
     * @param flagsKey
     * @return 指定group的状态flag
     */
    private String readFlags(String flagsKey) {
        // Missing flags mean all ten slots are free.
        return readString(flagsKey, DISCARD_ALL);
    }

    /**
     * 获取分组状态列表
     *
     * @return 分组状态列表
     */
    private String loadGroupFlags() {
        return readString("sp.account.group.flags", DISCARD_GROUPS);
    }

    /**
     * 添加账号到对应的组中
     *
     * @param accountInfo
     * @return 新增任务是否完成
     */
    public boolean addAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return false;
        }

        // 不符合规则key直接返回false
        String key = accountInfo.spKey;
        if (!isValidAccountKey(key)) {
            return false;
        }

        // Order: data, then group flag, then slot flag, then front record. A new account always
        // becomes its group's front account. An occupied slot with the same key is overwritten.
        // Returns true once the key is valid, whatever the writes return.
        saveAccount(key, accountInfo);
        setGroupFlag(accountInfo.groupIndex, KEEP);
        setSlotFlag(key, KEEP);
        setFrontAccount(accountInfo);

        return true;
    }

    /**
     * 设置槽位状态
     *
     * @param slotKey
     * @param keepOrDiscard: 0:discard, 1:keep
     * @return 设置状态是否成功
     */
    private boolean setSlotFlag(String slotKey, String keepOrDiscard) {
        // keepOrDiscard must be a single character so the flag string stays ten characters long.
        if (!isValidAccountKey(slotKey)) {
            return false;
        }

        String flagKey = flagsKeyOf(parseGroupIndex(slotKey));
        String flags = readFlags(flagKey);
        int slotIndex = slotIndexOf(slotKey);

        StringBuilder stringBuilder = new StringBuilder(flags);
        // For example, "0000000000" with slot 3 and KEEP becomes "0001000000".
        stringBuilder.replace(slotIndex, slotIndex + 1, keepOrDiscard);

        // 更新指定键值对中的account状态
        return saveString(flagKey, stringBuilder.toString());
    }

    /**
     * 获取当前包含未占满账号条目的组索引
     *
     * @return 可新增账号的组索引，所有分组都占满时返回分组数量
     */
    public int firstFreeGroup() {
        // Returns 3 when every group is full and the first '0' group otherwise. Returns -1 only
        // when the stored flags are not "111" but hold no '0'.
        if (isAllGroupsFull()) {
            return MAX_ACCOUNT_GROUP_COUNT;
        }

        // 获取所有分组的标识状态
        String groupFlags = loadGroupFlags();
        char c;
        for (int i = 0; i < groupFlags.length(); i++) {
            c = groupFlags.charAt(i);
            if (c == DISCARD_GROUPS.charAt(0)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取指定key在所指向分组中的账号索引
     *
     * @param key
     * @return 账号索引
     */
    private int slotIndexOf(String key) {
        // For example, "sp.group0.account4" gives 4. An invalid key gives -1.
        return isValidAccountKey(key)
                ? key.substring(9).charAt(8) - '0'
                : -1;
    }

    /**
     * 读取指定key指向的密文，解析并返回
     *
     * @param key
     * @return AccountInfo
     */
    public AccountInfo getAccount(String key) {
        // key must be non-null. It is trimmed before validation, so surrounding whitespace is
        // accepted.
        key = key.trim();

        if (TextUtils.isEmpty(key) || !isValidAccountKey(key)) {
            return null;
        }

        String cipher = readString(key, "");
        // Null when nothing is stored or when decryption or parsing fails.
        return AccountCodec.decodeAccountInfo(context, cipher);
    }

    /**
     * 设置分组信息状态
     *
     * @param index
     * @param keepOrDiscard
     * @return 设置是否成功
     */
    private boolean setGroupFlag(int index, String keepOrDiscard) {
        if (!isValidGroup(index)) {
            return false;
        }

        String flags = loadGroupFlags();

        StringBuilder builder = new StringBuilder(flags);
        // For example, "000" with index 1 and KEEP becomes "010".
        builder.replace(index, index + 1, keepOrDiscard);

        return saveGroupFlags(builder.toString());
    }

    /**
     * update account info of given account key
     *
     * @param accountKey
     * @param info
     */
    public void updateAccount(String accountKey, AccountInfo info) {
        // Only replaces an existing, readable account. Slot flags and the front record are left
        // unchanged.
        if (isValidAccountKey(accountKey) && getAccount(accountKey) != null) {
            saveAccount(accountKey, info);
        }
    }

    /**
     * 设置当前前台组的账号key
     *
     * @param groupIndex
     * @param accountKey
     * @return 保存成功结果
     */
    private boolean putFrontAccount(int groupIndex, String accountKey) {
        return writeString(frontKeyOf(groupIndex), accountKey);
    }

    /**
     * 将账号信息保存至指定key对应的Shared Preferences中
     *
     * @param key
     * @param value
     * @return 保存是否成功
     */
    private boolean writeString(String key, String value) {
        editor.putString(key, value);
        // commit() writes synchronously and reports success, so each call blocks on disk I/O.
        return editor.commit();
    }

    /**
     * 根据输入的账号信息获取相应的分组索引
     *
     * @param info
     * @return 如果账号信息无效或未保存账号信息则返回-1， 否则返回分组索引
     */
    public int getGroupIndex(app.qos.AccountInfo info) {
        if (info == null) {
            return -1;
        }

        int groupIndex = -1;
        ArrayList<AccountInfo> list = getAllAccounts();
        for (AccountInfo tempInfo : list) {
            // Matching relies on app.qos.AccountInfo.equals. The first match in group-then-slot
            // order wins.
            if (tempInfo.account.equals(info)) {
                groupIndex = tempInfo.groupIndex;
                break;
            }
        }

        return groupIndex;
    }

    /**
     * 在指定分组中查找与给定account匹配的账号信息
     *
     * @param groupIndex
     * @param account
     * @return AccountInfo
     */
    public AccountInfo findAccount(int groupIndex, app.qos.AccountInfo account) {
        if (account == null) {
            return null;
        }
        ArrayList<AccountInfo> list = getAccounts(groupIndex);
        for (AccountInfo info : list) {
            if (info.account.equals(account)) {
                return info;
            }
        }

        return null;
    }

    /**
     * 清除指定组的所有账号信息
     *
     * @param groupIndex
     */
    public void clearGroup(int groupIndex) {
        if (!isValidGroup(groupIndex)) {
            return;
        }

        // 重设前台保持账号
        putFrontAccount(groupIndex, "");

        // 移除所有的账号
        ArrayList<String> keyList = getAccountKeys(groupIndex);
        // Only slots flagged occupied are blanked. Data left under free-flagged slots is
        // untouched.
        for (String key : keyList) {
            saveAccount(key, null);
        }

        // 重置标识符
        resetFlags(flagsKeyOf(groupIndex));
        // The group is marked free only after its slot flags are reset to all '0'.
        setGroupFlag(groupIndex, DISCARD);
    }

    /**
     * 获取组内指定索引的槽位key
     *
     * @param groupIndex
     * @param slotIndex
     * @return 组内指定索引的槽位key
     */
    private String getAccountKey(int groupIndex, int slotIndex) {
        String groupKey = groupKeyOf(groupIndex);
        // For example, group 1 and slot 7 give "sp.group1.account7". Returns "" if either index is
        // out of range.
        return (!TextUtils.isEmpty(groupKey) && isValidSlot(slotIndex)) ? groupKey + ".account" + slotIndex : "";
    }

    /**
     * 获取当前SharedPreferences中，当前key对应的值
     * 如果不存在该key则返回@param defValue
     *
     * @param key
     * @param defValue
     * @return SharedPreferences中指定key对应的值，无则返回默认值
     */
    private String readString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * 是否是合法的槽位索引
     *
     * @param index
     * @return true:合法的槽位索引
     */
    private boolean isValidSlot(int index) {
        return (index >= 0 && index < MAX_ACCOUNT_COUNT_PER_GROUP);
    }

    /**
     * 判断是否是有效的组索引
     *
     * @param index
     * @return true:是有效组索引
     */
    private boolean isValidGroup(int index) {
        return (index >= 0 && index < MAX_ACCOUNT_GROUP_COUNT);
    }

    /**
     * 默认丢弃该槽的标识
     */
    private static final String DISCARD = "0";

    /**
     * 默认保持该槽的标识
     */
    private static final String KEEP = "1";

    /**
     * 全部丢弃的标识
     */
    private static final String DISCARD_ALL = "0000000000";

    /**
     * 默认丢弃该分组的标识
     */
    private static final String DISCARD_GROUPS = "000";

    /**
     * 最大支持的账号数量
     */
    private static final int MAX_ACCOUNT_COUNT_PER_GROUP = 10;

    /**
     * 最大账号分组数量
     */
    private static final int MAX_ACCOUNT_GROUP_COUNT = 3;

    /**
     * 全部占满的标识
     */
    private static final String FULL_GROUP = "111";

}
