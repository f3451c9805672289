/*
 * Fills the login_way_layout row with alternative login entries: umc, sms, account and phone. The
 * current view name and flags in the args Bundle decide which entries appear. Each call to
 * showWays clears the row and inflates four items from one item layout. It gives each item a
 * tinted icon and a label, then wires each click to the listener with the target view name and the
 * same args. The entry for the view now on screen is left out of the row. The listener is read at
 * click time, so setListener works whether it is called before or after showWays.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.ClickableView;

public class LoginWayController {
    private BasePage page;
    private LinearLayout wayLayout;
    private LayoutInflater inflater;
    private ClickableView.ClickListener listener;
    /**
     * The same Bundle is read during showWays and again inside each click handler, so changes made
     * to it after showWays affect later clicks.
     */
    private Bundle args;

    public LoginWayController(BasePage page, View targetView, Bundle args) {
        this.page = page;
        // The cast requires the view with this id to be a LinearLayout; any other type throws
        // ClassCastException here.
        wayLayout = (LinearLayout) targetView.findViewById(R.id.login_way_layout);
        inflater = LayoutInflater.from(page.getAppViewActivity());
        this.args = args;
    }

    public void showWays(String viewInterface) {
        // Clearing first keeps repeated calls from stacking duplicate entries.
        wayLayout.removeAllViews();

        // Each entry is a separate inflation of the same item layout. Passing false for
        // attachToRoot keeps the entries detached, so only the ones chosen at the end are added to
        // the row.
        View mobile_part_umc = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, wayLayout, false);
        View mobile_part = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, wayLayout, false);
        View account_part = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, wayLayout, false);
        View phone_part = inflater.inflate(R.layout.qihoo_account_layout_choose_login_way_item, wayLayout, false);

        // 控制显示
        if ("ct_login".equals(args.getString("qihoo_account_umc_login_way")) ||
                "cm_login".equals(args.getString("qihoo_account_umc_login_way"))
                || "cu_login".equals(args.getString("qihoo_account_umc_login_way"))) {
            // The umc entry is visible only for the three way values listed above. A missing key
            // gives null, which matches none of them, so the entry is GONE even if it is added
            // later.
            mobile_part_umc.setVisibility(View.VISIBLE);
        } else {
            mobile_part_umc.setVisibility(View.GONE);
        }

        args.getBoolean("qihoo_is_use_standard_ui_login", false);

        // This flag only changes visibility: the account and phone entries may still be added
        // below, but as GONE they take no space.
        if (args.getBoolean("qihoo_account_is_only_phone_login", false)) {
            account_part.setVisibility(View.GONE);
            phone_part.setVisibility(View.GONE);
        } else {
            account_part.setVisibility(View.VISIBLE);
            phone_part.setVisibility(View.VISIBLE);
        }

        // Unlike the visibility flag above, these two flags decide whether the account and phone
        // entries are added to the row at all.
        boolean isHideAccountPwdLogin = args.getBoolean("qihoo_is_hide_account_pwd_login", false);
        boolean isHidePhonePwdLogin = args.getBoolean("qihoo_is_hide_phone_pwd_login", false);

        final ImageView mobile_part_umc_icon = (ImageView) mobile_part_umc.findViewById(R.id.qihoo_accounts_login_way_icon);
        Drawable mobile_part_umc_icon_d = DrawableCompat.wrap(ResourceUtils.getDrawable(page.getAppViewActivity(), R.drawable.but_icon_umc));
        // A tint colour of 0 means no tint is applied, so the icon keeps its own colours. The
        // drawable was wrapped through DrawableCompat so that setTintList also works on older API
        // levels. The same rule is repeated for the other three icons.
        if (ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != 0) {
            DrawableCompat.setTintList(mobile_part_umc_icon_d, ColorStateList.valueOf(ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint)));
        }
        mobile_part_umc_icon.setImageDrawable(mobile_part_umc_icon_d);
        TextView mobile_part_umc_text = (TextView) mobile_part_umc.findViewById(R.id.qihoo_accounts_login_way_text);
        mobile_part_umc_text.setText(ResourceUtils.getString(page.getAppViewActivity(), R.string.qihoo_accounts_umc_login));

        final ImageView sms_icon = (ImageView) mobile_part.findViewById(R.id.qihoo_accounts_login_way_icon);
        Drawable sms_icon_d = DrawableCompat.wrap(ResourceUtils.getDrawable(page.getAppViewActivity(), R.drawable.but_icon_sms));
        if (ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != 0) {
            DrawableCompat.setTintList(sms_icon_d, ColorStateList.valueOf(ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint)));
        }
        sms_icon.setImageDrawable(sms_icon_d);
        TextView sms_text = (TextView) mobile_part.findViewById(R.id.qihoo_accounts_login_way_text);
        sms_text.setText(ResourceUtils.getString(page.getAppViewActivity(), R.string.qihoo_accounts_sms_verify_login_item));

        final ImageView account_icon = (ImageView) account_part.findViewById(R.id.qihoo_accounts_login_way_icon);
        Drawable account_icon_d = DrawableCompat.wrap(ResourceUtils.getDrawable(page.getAppViewActivity(), R.drawable.but_icon_account));
        if (ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != 0) {
            DrawableCompat.setTintList(account_icon_d, ColorStateList.valueOf(ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint)));
        }
        account_icon.setImageDrawable(account_icon_d);
        TextView account_text = (TextView) account_part.findViewById(R.id.qihoo_accounts_login_way_text);
        account_text.setText(ResourceUtils.getString(page.getAppViewActivity(), R.string.qihoo_accounts_login_standard_hint));

        final ImageView phone_icon = (ImageView) phone_part.findViewById(R.id.qihoo_accounts_login_way_icon);
        Drawable phone_icon_d = DrawableCompat.wrap(ResourceUtils.getDrawable(page.getAppViewActivity(), R.drawable.but_icon_phone));
        if (ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint) != 0) {
            DrawableCompat.setTintList(phone_icon_d, ColorStateList.valueOf(ResourceUtils.getColor(page.getAppViewActivity(), R.color.qihoo_accounts_umc_login_way_tint)));
        }
        phone_icon.setImageDrawable(phone_icon_d);
        TextView phone_text = (TextView) phone_part.findViewById(R.id.qihoo_accounts_login_way_text);
        phone_text.setText(ResourceUtils.getString(page.getAppViewActivity(), R.string.qihoo_accounts_login_phone_title));

        // Clicks map the way value to a view name, for example "cu_login" becomes
        // "qihoo_account_umc_cu_login_view". Any other value, or no listener, makes the click do
        // nothing.
        mobile_part_umc.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    if ("ct_login".equals(args.getString("qihoo_account_umc_login_way"))) {
                        listener.onClick("qihoo_account_umc_ct_login_view", args);
                    } else if ("cm_login".equals(args.getString("qihoo_account_umc_login_way"))) {
                        listener.onClick("qihoo_account_umc_cm_login_view", args);
                    } else if ("cu_login".equals(args.getString("qihoo_account_umc_login_way"))) {
                        listener.onClick("qihoo_account_umc_cu_login_view", args);
                    }
                }
            }
        });

        mobile_part.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick("qihoo_account_sms_phone_login_view", args);
                }
            }
        });

        account_part.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick("qihoo_account_login_view", args);
                }
            }
        });

        phone_part.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick("qihoo_account_phone_pwd_login_view", args);
                }
            }
        });

        // Row contents by current view: the login view gets umc, sms and phone; the umc views get
        // sms, account and phone; the sms view gets umc, account and phone; the phone password
        // view gets umc, sms and account. Account and phone entries are always subject to the hide
        // flags. An unrecognised view name leaves the row empty.
        if ("qihoo_account_login_view".equals(viewInterface)) {
            wayLayout.addView(mobile_part_umc);
            wayLayout.addView(mobile_part);
            if (!isHidePhonePwdLogin) {
                wayLayout.addView(phone_part);
            }
        }

        if ("qihoo_account_umc_cm_login_view".equals(viewInterface)
                || "qihoo_account_umc_ct_login_view".equals(viewInterface)
                || "qihoo_account_umc_cu_login_view".equals(viewInterface)) {
            wayLayout.addView(mobile_part);
            if (!isHideAccountPwdLogin) {
                wayLayout.addView(account_part);
            }
            if (!isHidePhonePwdLogin) {
                wayLayout.addView(phone_part);
            }
        }

        if ("qihoo_account_sms_phone_login_view".equals(viewInterface)) {
            wayLayout.addView(mobile_part_umc);
            if (!isHideAccountPwdLogin) {
                wayLayout.addView(account_part);
            }
            if (!isHidePhonePwdLogin) {
                wayLayout.addView(phone_part);
            }
        }

        if ("qihoo_account_phone_pwd_login_view".equals(viewInterface)) {
            wayLayout.addView(mobile_part_umc);
            wayLayout.addView(mobile_part);
            if (!isHideAccountPwdLogin) {
                wayLayout.addView(account_part);
            }
        }

    }

    /**
     * A null listener is allowed; clicks on the entries are then ignored.
     */
    public void setListener(ClickableView.ClickListener listener) {
        this.listener = listener;
    }
}
