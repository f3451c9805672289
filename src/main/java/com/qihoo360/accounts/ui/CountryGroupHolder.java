package com.qihoo360.accounts.ui;

import android.widget.TextView;

/**
 * Row view of a country group's header, kept as the row's tag for reuse.
 */
class CountryGroupHolder {
    TextView groupName;
}
