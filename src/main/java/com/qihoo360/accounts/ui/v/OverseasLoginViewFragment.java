/*
 * Builds an overseas login entry page from three optional string arrays in the argument bundle.
 * Login types become rows with a label and an icon, auth types become icon-only buttons, and
 * register types become label-only rows. Labels and icons come from two lookups keyed on the type
 * strings. After the views are added, a posted task pushes the bottom area down so the content
 * spans at least the screen height. The view is inflated and filled only once, and later calls
 * return the cached view.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.OverseasLoginPresenter;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.ui.util.ScreenUtils;

@PageHandlers({
        OverseasLoginPresenter.class
})
public class OverseasLoginViewFragment extends BasePage {

    private View mRootView;
    private ViewGroup mContainer;

    // Maps the type to an index and then the index to a label. An unknown type keeps index -1, so
    // the label stays "Email Login". For example, "smslogin" gives 2 and then "sms Login", while
    // "facebook" gives -1 and then "Email Login". A null type throws NullPointerException, since a
    // switch on a null String does.
    private String getButtonContent(String type) {
        int params = -1;
        String addStr = "Email Login";
        switch (type) {
            case "emaillogin":
                params = 0;
                break;
            case "mobilelogin":
                params = 1;
                break;
            case "smslogin":
                params = 2;
                break;
            case "emailregister":
                params = 3;
                break;
            case "mobileregister":
                params = 4;
                break;
        }
        switch (params) {
            case 0:
                addStr = "Email Login";
                break;
            case 1:
                addStr = "Mobile Login";
                break;
            case 2:
                addStr = "sms Login";
                break;
            case 3:
                addStr = "Email Registration";
                break;
            case 4:
                addStr = "Mobile Registration";
                break;
        }
        return addStr;
    }


    // Also serves auth types such as "google" or "weixin". Any unlisted type falls back to the
    // email icon.
    private int getButtonImage(String type) {
        int drawableId = R.drawable.but_icon_overseas_email;
        switch (type) {
            case "emaillogin":
                drawableId = R.drawable.but_icon_overseas_email;
                break;
            case "mobilelogin":
                drawableId = R.drawable.but_icon_overseas_mobile;
                break;
            case "smslogin":
                drawableId = R.drawable.but_icon_overseas_sms;
                break;
            case "facebook":
                drawableId = R.drawable.but_icon_overseas_fbook;
                break;
            case "qq":
                drawableId = R.drawable.but_icon_overseas_qq;
                break;
            case "weixin":
                drawableId = R.drawable.but_icon_overseas_weixin;
                break;
            case "weibo":
                drawableId = R.drawable.but_icon_overseas_weibo;
                break;
            case "douyin":
                drawableId = R.drawable.but_icon_overseas_douyin;
                break;
            case "google":
                drawableId = R.drawable.but_icon_overseas_google;
                break;
        }
        return drawableId;
    }

    private void initViews(Bundle args) {
        if (args != null) {
            // Each array is optional. A missing key returns null and its section is left empty.
            String login[] = args.getStringArray("qihoo_account_overseas_login");

            if (login != null) {
                ViewGroup llSmsLogin = (ViewGroup) mRootView.findViewById(R.id.qihoo_accounts_login_but_list);
                for (int i = 0; i < login.length; i++) {
                    // The row is inflated without attaching, so it gets layout params from the
                    // list, and then it is added explicitly.
                    View SmsloginView = LayoutInflater.from(getAppViewActivity()).inflate(R.layout.add_overseas_login_but_layout, llSmsLogin, false);
                    TextView qihoo_accounts_but_text = (TextView) SmsloginView.findViewById(R.id.qihoo_accounts_but_text);
                    qihoo_accounts_but_text.setText(getButtonContent(login[i]));
                    ImageView qihoo_accounts_but_icon = (ImageView) SmsloginView.findViewById(R.id.qihoo_accounts_but_icon);
                    qihoo_accounts_but_icon.setImageResource(getButtonImage(login[i]));
                    llSmsLogin.addView(SmsloginView);
                }
            }

            String other_login[] = args.getStringArray("qihoo_account_overseas_auth_login");

            if (other_login != null) {
                ViewGroup qihoo_accounts_other_login_list = (ViewGroup) mRootView.findViewById(R.id.qihoo_accounts_other_login_list);
                for (int i = 0; i < other_login.length; i++) {
                    // Each auth icon is a 40dp square with 12dp margins on all sides, converted to
                    // pixels for the screen density.
                    ImageView mImageView = new ImageView(getAppViewActivity());
                    mImageView.setImageResource(getButtonImage(other_login[i]));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(getAppViewActivity(), 40), DensityUtils.dip2px(getAppViewActivity(), 40));
                    params.setMargins(DensityUtils.dip2px(getAppViewActivity(), 12), DensityUtils.dip2px(getAppViewActivity(), 12), DensityUtils.dip2px(getAppViewActivity(), 12), DensityUtils.dip2px(getAppViewActivity(), 12));
                    mImageView.setLayoutParams(params);
                    qihoo_accounts_other_login_list.addView(mImageView);
                }
            }

            String register[] = args.getStringArray("qihoo_account_overseas_register");

            if (register != null) {
                ViewGroup llSmsRegister = (ViewGroup) mRootView.findViewById(R.id.qihoo_accounts_register_but_list);
                for (int i = 0; i < register.length; i++) {
                    // Register rows get only a label. Their icon view keeps whatever the layout
                    // defines.
                    View SmsregisterView = LayoutInflater.from(getAppViewActivity()).inflate(R.layout.add_overseas_login_but_layout, llSmsRegister, false);
                    TextView qihoo_accounts_but_text = (TextView) SmsregisterView.findViewById(R.id.qihoo_accounts_but_text);
                    qihoo_accounts_but_text.setText(getButtonContent(register[i]));
                    llSmsRegister.addView(SmsregisterView);
                }

            }
        }

        // Push the bottom area down so the content fills at least the screen height
        new Handler().post(new Runnable() {
            public void run() {
                ViewGroup rootContent = (ViewGroup) mRootView.findViewById(R.id.root_content);
                ViewGroup root_content_bottom = (ViewGroup) mRootView.findViewById(R.id.root_content_bottom);
                int rootContentViewHeight = rootContent.getMeasuredHeight();
                int ScreenHeight = ScreenUtils.getScreenHeight(getAppViewActivity());
                if (rootContentViewHeight < ScreenHeight) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root_content_bottom.getLayoutParams();
                    int bottomMargin = ScreenHeight - rootContentViewHeight;
                    // Only the top margin is replaced. The left, right and bottom margins keep
                    // their existing values.
                    params.setMargins(params.leftMargin, bottomMargin, params.rightMargin, params.bottomMargin);
                    root_content_bottom.setLayoutParams(params);
                }
            }
        });

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        // initViews and its posted layout task run only on the first inflation. Later calls return
        // the same view with its rows already added.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_overseas_login_view, container, false);
            initViews(savedInstanceState);
        }
        return mRootView;
    }

}
