/*
 * Holds one phone string and its CountryInfo, set only in the constructor; AccountListCache writes
 * and reads it as one JSON record.
 */
package com.qihoo360.accounts.ui.base.cache;

import com.qihoo360.accounts.ui.base.model.CountryInfo;

public class AccountEntry {
    private String phone;

    private CountryInfo account;

    public AccountEntry(String phone, CountryInfo account) {
        this.phone = phone;
        this.account = account;
    }

    public CountryInfo getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }
}
