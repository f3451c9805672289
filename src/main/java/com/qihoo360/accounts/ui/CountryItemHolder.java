/*
 * Caches the name and code text views of one country row.
 */
package com.qihoo360.accounts.ui;

import android.widget.TextView;

class CountryItemHolder {
    TextView countryName;

    TextView countryCode;
}
