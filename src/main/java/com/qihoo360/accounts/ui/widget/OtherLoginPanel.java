/*
 * Fills a login panel from a pipe-separated list of platform names. The first name the platform
 * registry can resolve becomes the large main button. Later resolvable names become weighted items
 * added to a layout, up to three of them. Resolved platforms are kept in a per-panel map. Every
 * button reports the chosen platform's name and processor to the listener from setListener, which
 * is read only when a button is clicked.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.PlatformRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 其他登录方式面板
 */

public class OtherLoginPanel {

    private BasePage host;
    private View container;

    // 主要登录方式
    private View loginButton;
    private ImageView loginIcon;
    private TextView loginName;

    private ViewGroup otherMethodsLayout;

    private AuthButtonView.AuthClickListener listener;

    /**
     * Maps each platform name to what the registry returned for it; a name that resolved to null
     * is stored as null and asked of the registry again on the next lookup.
     */
    private Map<String, LoginPlatform> processorCache = new HashMap<>();

    public OtherLoginPanel(BasePage host, View container) {
        this.host = host;
        this.container = container;

        this.loginButton = container.findViewById(R.id.qihoo_accounts_main_login_btn);
        this.loginIcon = (ImageView) container.findViewById(R.id.qihoo_accounts_main_login_btn_img);
        this.loginName = (TextView) container.findViewById(R.id.qihoo_accounts_main_login_btn_show_name);

        this.otherMethodsLayout = (ViewGroup) container.findViewById(R.id.qihoo_accounts_other_login_methods_layout);
    }

    /**
     * Consults the map before the registry, so a name repeated in one list reuses the same
     * platform object.
     */
    private LoginPlatform loadProcessor(String platName) {
        LoginPlatform loginPlatform = processorCache.get(platName);
        if (loginPlatform == null) {
            loginPlatform = PlatformRegistry.getInstance().createPlatform(platName);
        }

        processorCache.put(platName, loginPlatform);
        return loginPlatform;
    }

    /**
     * Each call appends items to the layout and never removes those added by earlier calls;
     * unknown names are skipped without using up a slot.
     */
    public void showOtherLogins(String showMethods) {
        if (TextUtils.isEmpty(showMethods)) {
            return;
        }

        // The bar is escaped because split takes a regular expression; split also drops trailing
        // empty names, so "a|b|" gives two entries.
        String[] otherPlatforms = showMethods.split("\\|");
        if (otherPlatforms == null || otherPlatforms.length < 0) {
            return;
        }
        // 遍历初始化主要登录方式
        int mainIndex = setupMainLogin(otherPlatforms, 0);

        // The counter starts at 1 and the loop stops when it reaches 4, so at most three extra
        // items are shown. For "a|x|b|c|d|e" with x unknown: a is main at index 0, x adds nothing,
        // b, c and d bring the count to 4, and e is never read.
        int otherMethodsCount = 1;
        for (int i = mainIndex + 1; i < otherPlatforms.length && otherMethodsCount < 4; i++) {
            LoginPlatform loginPlatform = loadProcessor(otherPlatforms[i]);
            if (loginPlatform != null) {
                otherMethodsCount++;
            }
            // A null platform is passed through; addOtherItem ignores it.
            addOtherItem(loginPlatform);
        }
    }

    /**
     * 遍历初始化主要登录方式<br/>
     * 返回主要登录方式的下标，用于跳过
     */
    private int setupMainLogin(String[] methods, int currIndex) {
        // Recurses past names the registry cannot resolve. If none resolves, it returns
        // methods.length, the main button keeps whatever it showed before, and the caller's loop
        // does not run. For "x|a|b" with x unknown, it binds a and returns 1.
        if (currIndex >= methods.length) {
            return currIndex;
        }

        final LoginPlatform loginPlatform = loadProcessor(methods[currIndex]);

        if (loginPlatform == null) {
            return setupMainLogin(methods, currIndex + 1);
        }

        // loginPlatform is final so this handler captures the platform resolved at this index.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthClick(loginPlatform.getPlatformName(), loginPlatform.getProcessor());
                }
            }
        });

        loginIcon.setImageDrawable(ResourceUtils.getDrawable(host.getAppViewActivity(),
                loginPlatform.getPassiveMainIconRes()));
        loginIcon
                .setColorFilter(ResourceUtils.getColor(host.getAppViewActivity(), loginPlatform.getShowColorResId()));
        loginName.setText(ResourceUtils.getString(host.getAppViewActivity(), loginPlatform.getMainShowNameRes()));

        return currIndex;
    }

    private void addOtherItem(final LoginPlatform loginPlatform) {
        if (loginPlatform == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(host.getAppViewActivity());
        View itemView = inflater.inflate(R.layout.qihoo_accounts_other_login_item, otherMethodsLayout, false);

        ImageView iconView = (ImageView) itemView.findViewById(R.id.qihoo_accounts_other_login_icon);
        iconView.setImageDrawable(ResourceUtils.getDrawable(host.getAppViewActivity(), loginPlatform.getIconRes()));
        TextView showNameView = (TextView) itemView.findViewById(R.id.qihoo_accounts_other_show_name);
        showNameView.setText(ResourceUtils.getString(host.getAppViewActivity(), loginPlatform.getShowNameRes()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every item lets them share the layout's space equally when the parent is a
        // LinearLayout.
        params.weight = 1;

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthClick(loginPlatform.getPlatformName(), loginPlatform.getProcessor());
                }
            }
        });

        otherMethodsLayout.addView(itemView, params);
    }

    public void setListener(AuthButtonView.AuthClickListener listener) {
        this.listener = listener;
    }
}
