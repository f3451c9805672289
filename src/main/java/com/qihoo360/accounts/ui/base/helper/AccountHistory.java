/*
 * Keeps a small login history in the private "account_info" SharedPreferences: the last account
 * string, a phone number, a bar-joined list of login types, and per-domain usage counts for email
 * accounts. The constructor loads the domain list from the "LoginMailList" key, or falls back to
 * the built-in domains with zero counts, and then moves used domains to the front by count.
 * recordAccount stores the account and, for an email address, bumps or adds its domain and writes
 * the whole list back. Every accessor opens the preferences lazily through ensurePrefs, and every
 * write commits synchronously.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * 记录账号历史记录
 */
public class AccountHistory {

    // 默认邮箱列表
    private final String[] commonDomains = { "qq.com", "163.com", "126.com", "sina.com", "vip.sina.com", "sina.cn", "hotmail.com", "gmail.com", "sohu.com", "139.com", "189.cn" };
    private final Context context;
    /**
     * Null until ensurePrefs opens it on first use.
     */
    private SharedPreferences prefs = null;
    /**
     * Domain entries in display order; getMailList hands out this same list object, so callers see
     * later count changes.
     */
    protected ArrayList<MailEntry> mailList = new ArrayList<MailEntry>();

    /**
     * Sorting happens only here and works in place on mailList, so the ignored return value does
     * not matter; counts bumped later by recordAccount change the order only when a new instance
     * loads them.
     */
    public AccountHistory(Context ctx) {
        this.context = ctx;
        this.mailList = loadMailList();
        this.sortByUsage(mailList);
    }

    /**
     * 记录最近登录的账号
     */
    private void saveAccount(String account) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Account", account);
        editor.commit();
    }

    private void ensurePrefs() {
        if (this.prefs == null) {
            this.prefs = context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        }

    }

    /**
     * Each built-in domain with count 0, in array order, used when nothing is stored.
     */
    private ArrayList<MailEntry> defaultMailList() {
        ArrayList<MailEntry> list = new ArrayList<AccountHistory.MailEntry>();
        for (String mailItem : commonDomains) {
            MailEntry e = new MailEntry(mailItem, 0);
            list.add(e);
        }
        return list;
    }

    private ArrayList<MailEntry> loadMailList() {
        ensurePrefs();
        String mailListPref = prefs.getString("LoginMailList", "");
        ArrayList<MailEntry> list = parseMailList(mailListPref);
        return list;
    }

    private void saveMailList() {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LoginMailList", serializeMailList(mailList));
        editor.commit();
    }

    public void recordAccount(String account) {
        saveAccount(account);
        int idx = account.indexOf("@");
        if (idx == -1) {
            return;
        }
        String mail = account.substring(idx + 1, account.length());
        boolean found = false;
        int size = mailList.size();
        for (int i = 0; i < size; i++) {
            MailEntry e = mailList.get(i);
            if (mail.equals(e.domain)) {
                e.count += 1;
                found = true;
                break;
            }
        }
        if (!found) {
            mailList.add(new MailEntry(mail, 1));
        }
        saveMailList();
    }

    public String getAccount() {
        ensurePrefs();
        return prefs.getString("Account", "");
    }

    /**
     * 记录登录方式
     */
    public void addLoginType(String type) {
        ensurePrefs();
        String str = getLoginType();
        if (str.contains(type)) {
            // 已经保存过了，不再添加
            return;
        }
        // Types are joined with a leading bar, so "sms" on an empty value stores "|sms" and a
        // later "wx" gives "|sms|wx"; the skip test above is a substring match on that whole
        // string.
        String pretype = str;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_type", pretype + "|" + type);
        editor.commit();
    }

    /**
     * Moves every entry with a positive count to the front in descending count order, keeping
     * zero-count entries after them in their old order. Each used entry goes before the first
     * sorted entry whose count is not larger, so ties reverse: [a0, b2, c5, d2] becomes [c5, d2,
     * b2, a0].
     */
    private ArrayList<MailEntry> sortByUsage(ArrayList<MailEntry> list) {
        ArrayList<MailEntry> sortedList = new ArrayList<MailEntry>();
        int size1 = list.size();
        for (int i = 0; i < size1; i++) {
            MailEntry me = list.get(i);
            if (me.count > 0) {
                int size2 = sortedList.size();
                int j = 0;
                for (j = 0; j < size2; j++) {
                    MailEntry me2 = sortedList.get(j);
                    if (me2.count <= me.count) {
                        break;
                    }
                }
                sortedList.add(j, me);
                // Removing shifts the next entry into slot i, so i and the bound step back to
                // visit it.
                list.remove(i);
                i--;
                size1--;
            }
        }
        list.addAll(0, sortedList);
        return list;
    }

    // domain1|count1||domain2|count2
    private ArrayList<MailEntry> parseMailList(String mailListPref) {
        if (mailListPref == null || "".equals(mailListPref)) {
            return defaultMailList();
        } else {
            ArrayList<MailEntry> list = new ArrayList<AccountHistory.MailEntry>();
            // Splits on the double bar, then each item on the single bar: "qq.com|3||163.com|0"
            // gives qq.com=3 and 163.com=0; a non-integer count makes Integer.valueOf throw out of
            // the constructor.
            String[] mailItems = mailListPref.split("\\|\\|");
            for (String mailItem : mailItems) {
                String[] vars = mailItem.split("\\|");
                MailEntry e = new MailEntry(vars[0], Integer.valueOf(vars[1]));
                list.add(e);
            }
            return list;
        }
    }

    public String getLoginType() {
        ensurePrefs();
        String str1 = prefs.getString("login_type", "");
        return str1;
    }

    public ArrayList<MailEntry> getMailList() {
        return mailList;
    }

    /**
     * Writes every entry, zero counts included, as domain|count joined by "||" and drops the
     * trailing "||"; an empty list becomes "", which parseMailList reads back as the defaults.
     */
    private String serializeMailList(ArrayList<MailEntry> list) {
        if (list.isEmpty()) {
            return "";
        }
        String serializedString = "";
        for (MailEntry e : list) {
            serializedString += e.domain;
            serializedString += "|";
            serializedString += e.count;
            serializedString += "||";
        }
        return serializedString.substring(0, serializedString.length() - 2);
    }

    public String getPhoneNumber() {
        ensurePrefs();
        String str1 = prefs.getString("phone_number", "");
        return str1;
    }

    public void setPhoneNumber(String number) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone_number", number);
        editor.commit();
    }

    /**
     * Inner class, so instances need an enclosing AccountHistory; recordAccount changes count in
     * place.
     */
    public class MailEntry {

        public String domain;
        public int count;

        public MailEntry(String domain, int count) {
            this.domain = domain;
            this.count = count;
        }
    }

}
