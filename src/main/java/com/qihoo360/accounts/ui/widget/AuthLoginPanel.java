/*
 * Fills a row with one item per third-party sign-in type listed for a view type, and reports taps
 * on those items. The constructor reads the last used login type from a cache and looks up the
 * item row and its title row. loadAuthItems clears the row, inflates an item for each type and
 * hands it to bindAuthItem. bindAuthItem creates the platform, decides visibility, sets the icon
 * and the last-login badge, and attaches the click handler. The listener is read at tap time, so
 * it can be set before or after loading.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.PlatformConfig;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.PlatformRegistry;

import java.util.ArrayList;
import java.util.Locale;

public class AuthLoginPanel {

    private final String lastLoginType;
    private BasePage activity;
    private LinearLayout inputLayout;
    private LinearLayout titleLayout;
    private LayoutInflater inflater;

    public AuthLoginPanel(BasePage activity, View view) {
        // Read once per panel, so a type cached later is not marked until a new panel is built.
        lastLoginType = (String) new SecondStringCache(activity.getAppViewActivity()).load();
        this.activity = activity;
        inputLayout = (LinearLayout) view.findViewById(R.id.auth_login_input_layout);
        titleLayout = (LinearLayout) view.findViewById(R.id.auth_login_input_title_layout);
        inflater = LayoutInflater.from(activity.getAppViewActivity());
    }

    private boolean isLastLogin(String input) {
        // When lastLoginType is null, equals returns false and nothing is marked.
        if (input.equals(lastLoginType)) {
            return true;
        }
        return false;
    }

    public void loadAuthItems(String viewType) {
        // Clearing first lets this be called again without duplicating items.
        inputLayout.removeAllViews();

        ViewTypeRegistry registry = ViewTypeRegistry.getInstance();
        ArrayList<String> items = registry.getLoginTypes(viewType);
        // An unknown view type yields no list and leaves the row empty.
        if (items == null) {
            return;
        }

        for (String login : items) {
            // 横屏时不显示 QQ 登录
            boolean isLandscape = activity.getAppViewActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // In landscape the qq type is skipped entirely. The orientation is read again for each
            // item.
            if (isLandscape && login.equals("qq")) {
                continue;
            }

            View item =
                    inflater.inflate(R.layout.auth_login_input_item, inputLayout, false);
            inputLayout.addView(item);

            bindAuthItem(item, login);
        }
    }

    private AuthButtonView.AuthClickListener authListener = null;

    public void setAuthListener(AuthButtonView.AuthClickListener authListener) {
        this.authListener = authListener;
    }

    private void bindAuthItem(View authItem, String platformType) {

        final LoginPlatform authPlatform = PlatformRegistry.getInstance().createPlatform(platformType);
        if (authPlatform == null)
            return;
        if (authPlatform.getProcessor().isAuthLogin()) {
            AuthApi authApi = AuthApi.get(inputLayout.getContext().getApplicationContext());
            SocializeAuthHandler authHandler = authApi.getHandler(authPlatform.getPlatformName());
            Platform platform = PlatformConfig.getPlatform(authPlatform.getPlatformName());
            // An auth-login platform is hidden unless it has a registered handler and is
            // configured. The title row is shown once any such item is visible, and otherwise
            // keeps its layout visibility.
            if (authHandler == null || !platform.isConfigured()) {
                authItem.setVisibility(View.GONE);
            } else {
                authItem.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
        ImageView authIcon = (ImageView) authItem.findViewById(R.id.auth_login_icon);
        authIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ViewGroup.LayoutParams lp = authIcon.getLayoutParams();
        // The icon is forced to 25dp square, converted to pixels for the screen density.
        lp.width = DensityUtils.dip2px(inputLayout.getContext().getApplicationContext(), 25.0F);
        lp.height = DensityUtils.dip2px(inputLayout.getContext().getApplicationContext(), 25.0F);
        authIcon.setLayoutParams(lp);

        authIcon.setImageDrawable(ResourceUtils.getDrawable(activity.getAppViewActivity(), authPlatform.getMainIconRes()));

        ImageView lastAuthIcon = (ImageView) authItem.findViewById(R.id.last_auth_login_icon);
        if (isLastLogin(authPlatform.getPlatformName())) {
            lastAuthIcon.setVisibility(View.VISIBLE);
            // Outside a Chinese locale the badge image is replaced, while in Chinese the layout's
            // own image stays.
            if (!"zh".equals(Locale.getDefault().getLanguage())) {
                lastAuthIcon.setImageResource(R.drawable.icon_last_auth_login);
            }
        } else {
            // INVISIBLE keeps the badge's space, so items line up whether or not they are marked.
            lastAuthIcon.setVisibility(View.INVISIBLE);
        }

        authItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (authListener != null) {
                    authListener.onAuthClick(authPlatform.getPlatformName(),authPlatform.getProcessor());
                    return;
                }
            }
        });
    }
}
