/*
 * Shows an in-page dialog that lists other ways to log in and hands the chosen one to a listener.
 * The constructor inflates the layout into the dialog itself and calls initViews, which stores the
 * bundle, wires the close button and calls updateView. updateView builds an ordered list of method
 * names from bundle flags, the current page key and the configured auth items, then inflates one
 * row per name. updateItemView binds each row through PassiveShowItemFactory. A click is
 * throttled, closes the dialog and goes through jumpToPage, which may first ask for license
 * consent, and trackClick logs a stat event. Clicks only dispatch once setAuthClickListener has
 * been called.
 */
package com.qihoo360.accounts.ui.v;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.PlatformConfig;
import com.qihoo.socialize.handler.SocializeAuthHandler;
import com.qihoo360.accounts.QHStatManager;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.oauth.AuthUiApi;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.ui.tools.DialogViewManager;
import com.qihoo360.accounts.ui.widget.passive.item.CmPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.CtPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.CuPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;
import com.qihoo360.accounts.ui.widget.passive.item.PhonePassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PhonePwdPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.QihooAccountPassiveShowItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Registered under the key "qihoo_account_other_login_dialog_view", which initKey returns and the
 * click handlers pass when they close the dialog.
 */
public class AuthLoginDialog extends BaseDialogView implements IAuthLoginView {
    private View mCloseBtn;
    private ViewGroup mRootView;
    /**
     * Read at click time, not at build time, so it can be set after the constructor has built the
     * rows; while it is null, a row click still logs its stat event but opens nothing.
     */
    private IAuthLoginView.IAuthClickListener mAuthClickListener;
    /**
     * Launch bundle kept by initViews; updateView reads login-way and hide flags from it, and
     * clicks read the protocol checkbox state and the license-dialog height from it.
     */
    private Bundle mBundle;
    /**
     * Time in milliseconds of the last click that was let through; it starts at 0, so the first
     * click always passes.
     */
    private long mOldClickTime = 0;

    public AuthLoginDialog(ViewFragment viewFragment, Bundle data) {
        super(viewFragment, data);
        LayoutInflater inflater = LayoutInflater.from(viewFragment.getAppViewActivity());
        mRootView = (ViewGroup) inflater.inflate(R.layout.view_dialog_qihoo_account_other_login_view, this);
        initViews(data);
    }

    /**
     * Maps every built-in method name that updateView can add to its item class, so
     * factory.create(name) in updateItemView can build a row for it; it runs on every updateView
     * call.
     */
    public static void initLoginListItems(String viewTag) {

        PassiveShowItemFactory.getInstance().addNoRepeat("cm_login", CmPassiveShowItem.class);
        PassiveShowItemFactory.getInstance().addNoRepeat("cu_login", CuPassiveShowItem.class);
        PassiveShowItemFactory.getInstance().addNoRepeat("ct_login", CtPassiveShowItem.class);
        PassiveShowItemFactory.getInstance().addNoRepeat("SMS", PhonePassiveShowItem.class);
        PassiveShowItemFactory.getInstance().addNoRepeat("PhonePwd", PhonePwdPassiveShowItem.class);
        PassiveShowItemFactory.getInstance().addNoRepeat("default_360",
                QihooAccountPassiveShowItem.class);
    }

    /**
     * Throttles row clicks to one per second, e.g. a click accepted at 5000 ms makes a click at
     * 5800 ms fast (800 is not > 1000) and one at 6001 ms pass; a gap of exactly 1000 ms still
     * counts as fast.
     */
    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mOldClickTime) > 1 * 1000) {
            // only a click that is let through resets the interval
            mOldClickTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * An empty or null name does nothing. Account-based names (SMS, 360 password, phone password)
     * and any unlisted name such as "cm_login" go straight to the listener. The listed social
     * platforms go there only if the protocol box was already ticked; otherwise the license dialog
     * decides.
     */
    private void jumpToPage(final String platformName, final IAuthListenerProcessor processor,
                            boolean isAgreeLicense) {
        if (TextUtils.isEmpty(platformName)) {
            return;
        }

        switch (platformName) {
            case "SMS": // phone number
            case "default_360": // psw login
            case "PhonePwd":
                mAuthClickListener.call(platformName, processor);
                break;

            case "weixin":
            case "Sina":
            case "qq":
            case "douyin":
            case "facebook":
            case "google":
                if (isAgreeLicense) {
                    mAuthClickListener.call(platformName, processor);
                } else {
                    // This dialog has already been closed by the time the callback runs, so the
                    // platform and processor are captured as finals; only button index 2 continues
                    // the login, and 0, 1 and any other index drop it.
                    showLicenseDialogView(mBundle, new CommonPromptDialog.OnClickEvent() {
                        @Override
                        public void onClick(View view, int index) {
                            switch (index) {
                                case 1:
                                    break;

                                case 2:
                                    mAuthClickListener.call(platformName, processor);
                                    break;
                                case 0:
                                default:
                                    break;
                            }
                        }
                    });
                }
                break;
            default:
                mAuthClickListener.call(platformName, processor);
                break;
        }
    }

    /**
     * Opens the license prompt through DialogViewManager in the activity container and casts the
     * result, which relies on the manager returning a LicensePromptDialog for that key.
     */
    private void showLicenseDialogView(Bundle data,
                                       CommonPromptDialog.OnClickEvent onClickEvent) {
        FrameLayout container = mViewFragment.getAppViewActivity().getContainer();
        LicensePromptDialog dialog = (LicensePromptDialog) DialogViewManager.getInstance()
                .showDialogView(mViewFragment,
                        container,
                        "qihoo_account_license_prompt_view",
                        data);
        // Bundle.getInt returns 0 for a missing key, so without a parent height the prompt keeps
        // its inflated layout; with one, the prompt is pinned to the bottom at that height.
        int height = data.getInt("qihoo_account_parent_height");

        if (height != 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            params.height = data.getInt("qihoo_account_parent_height");
        }

        dialog.setOnClickEvent(onClickEvent);
    }

    /**
     * Turns a method name into its "moreLogin_*" stat event; the gateway names such as "cm_login"
     * and unknown names log nothing.
     */
    private void trackClick(String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return;
        }

        switch (platformName) {
            case "SMS":
                QHStatManager.getInstance().onEvent("moreLogin_sms_button");
                break;
            case "default_360":
                QHStatManager.getInstance().onEvent("moreLogin_account_button");
                break;
            case "PhonePwd":
                QHStatManager.getInstance().onEvent("moreLogin_mobile_button");
                break;

            case "weixin":
                QHStatManager.getInstance().onEvent("moreLogin_wechat_button");
                break;
            case "Sina":
                QHStatManager.getInstance().onEvent("moreLogin_weibo_button");
                break;
            case "qq":
                QHStatManager.getInstance().onEvent("moreLogin_qq_button");
                break;

            case "douyin":
                QHStatManager.getInstance().onEvent("moreLogin_douyin_button");
                break;

            case "facebook":
                QHStatManager.getInstance().onEvent("moreLogin_facebook_button");
                break;
            case "google":
                QHStatManager.getInstance().onEvent("moreLogin_google_button");
                break;

            default:
                break;
        }
    }

    /**
     * If the factory has no class for the name, the row has already been added by updateView and
     * stays without icon, text or click handler. Rows whose processor is an auth login are shown
     * only when AuthApi has a handler for the platform and PlatformConfig marks it configured.
     */
    private void updateItemView(View item, final String name) {
        final PassiveShowItem showItem = PassiveShowItemFactory.getInstance().create(name);

        if (showItem == null) {
            return;
        }

        if (showItem.getProcessor().isAuthLogin()) {
            SocializeAuthHandler mHandler = AuthApi.get(mRootView.getContext().getApplicationContext())
                    .getHandler(showItem.getPlatformName());
            Platform platform = PlatformConfig.getPlatform(showItem.getPlatformName());

            if (mHandler != null && platform.isConfigured()) {
                item.setVisibility(View.VISIBLE);
            } else {
                // 没有对应的处理器或平台未配置时，隐藏该按钮
                item.setVisibility(View.GONE);
            }
        }

        ImageView icon = (ImageView) item.findViewById(R.id.auth_login_icon);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageDrawable(ResourceUtils.getDrawable(mViewFragment.getAppViewActivity(),
                showItem.getIconRes()));

        TextView text = (TextView) item.findViewById(R.id.auth_login_text);
        text.setText(ResourceUtils.getString(mViewFragment.getAppViewActivity(),
                showItem.getShowNameRes()));

        // The listener captures showItem, so each row dispatches its own platform name and
        // processor.
        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A throttled click returns before tracking, so it logs no stat event either.
                if (isFastClick()) {
                    return;
                }

                if (mAuthClickListener != null) {

                    // The dialog closes before dispatch, so any license prompt or next page opens
                    // with this dialog already gone.
                    DialogViewManager.getInstance().closeDialogView(mViewFragment,
                            "qihoo_account_other_login_dialog_view",
                            false);

                    // A missing flag counts as not agreed, so social platforms then go through the
                    // license prompt.
                    boolean isAgreeLicense = mBundle.getBoolean("qihoo_account_protocol_checkbox_ischecked",
                            false);
                    jumpToPage(showItem.getPlatformName(), showItem.getProcessor(), isAgreeLicense);
                }

                trackClick(showItem.getPlatformName());
            }
        });
    }

    @Override
    protected void initViews(Bundle data) {
        // mBundle must be set before updateView runs, because updateView reads it; this method
        // runs inside the constructor.
        mBundle = data;
        if (mViewFragment != null && mRootView != null) {

            mCloseBtn = mRootView.findViewById(R.id.close_btn);
            mCloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogViewManager.getInstance().closeDialogView(mViewFragment,
                            "qihoo_account_other_login_dialog_view");
                    QHStatManager.getInstance().onEvent("moreLogin_close_button");
                }
            });

            ViewGroup authLayout = (ViewGroup) mRootView.findViewById(R.id.auth_login_layout);

            // Uses the dialog's own key as the view tag, so AuthUiApi supplies the auth items
            // configured for this dialog.
            updateView(authLayout, "qihoo_account_other_login_dialog_view");
        }
    }

    @Override
    public void setAuthClickListener(final IAuthLoginView.IAuthClickListener listener) {
        mAuthClickListener = listener;
    }

    /**
     * Order of rows: at most one gateway entry (umcLoginWay is a single string), then SMS, 360
     * password, phone password, then the configured auth items. Each built-in entry is left out
     * when the current page already is that method or a hide flag is set. E.g. page
     * "qihoo_account_sms_phone_login_view", way "cm_login", no hide flags and items [weixin, qq]
     * in portrait give [cm_login, default_360, PhonePwd, weixin, qq].
     */
    public void updateView(ViewGroup authLayout, String viewTag) {

        if (mViewFragment == null) {
            return;
        }

        initLoginListItems(viewTag);

        ArrayList<String> authItems = AuthUiApi.getInstance().getItems(viewTag);

        ArrayList<String> dataList = new ArrayList<String>();

        String fragmentKey = mViewFragment.getKey();

        String umcLoginWay = mBundle.getString("qihoo_account_umc_login_way"); // 网关取号入口方式, 如 "cm_login" 表示移动一键登录, 默认为 null
        if ("ct_login".equals(umcLoginWay)
                && !"qihoo_account_umc_ct_login_view".equals(fragmentKey)) {
            dataList.add("ct_login");
        }

        if ("cu_login".equals(umcLoginWay)
                && !"qihoo_account_umc_cu_login_view".equals(fragmentKey)) {
            dataList.add("cu_login");
        }

        if ("cm_login".equals(umcLoginWay)
                && !"qihoo_account_umc_cm_login_view".equals(fragmentKey)) {
            dataList.add("cm_login");
        }

        if (!"qihoo_account_sms_phone_login_view".equals(fragmentKey)) {
            dataList.add("SMS");
        }

        if (!"qihoo_account_login_view".equals(fragmentKey) && !mBundle.getBoolean(
                "qihoo_is_hide_account_pwd_login",
                false)) {
            dataList.add("default_360");
        }

        if (!"qihoo_account_phone_pwd_login_view".equals(fragmentKey) && !mBundle.getBoolean(
                "qihoo_is_hide_phone_pwd_login", false)) {
            dataList.add("PhonePwd");
        }

        dataList.addAll(authItems);

        if (mViewFragment.getAppViewActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // removeAll with a singleton drops every "qq" entry, not just the first one.
            dataList.removeAll(Collections.singleton("qq"));
        }

        for (String item : dataList) {

            boolean isLand = mViewFragment.getAppViewActivity().getResources()
                    .getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE;

            if (isLand && item.equals("qq")) {
                continue;
            }

            LayoutInflater inflater = LayoutInflater.from(mViewFragment.getAppViewActivity());
            // Inflating against authLayout without attaching gives the row layout params from that
            // parent, which the LinearLayout cast below relies on.
            View itemView = inflater.inflate(R.layout.auth_login_other_item, authLayout, false);
            // The first row gets a 10 dp top margin and the last row hides its divider. indexOf
            // finds the first match, so a name that appears twice is only compared at its first
            // position.
            if (dataList.indexOf(item) == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                layoutParams.setMargins(0, DensityUtils.dip2px(mViewFragment.getAppViewActivity(), 10), 0, 0);
            }

            if (dataList.indexOf(item) == dataList.size() - 1) {
                itemView.findViewById(R.id.auth_login_line).setVisibility(View.GONE);
            }
            // The row is added before updateItemView, which may then hide it for an unconfigured
            // platform.
            authLayout.addView(itemView);
            updateItemView(itemView, item);
        }
    }

    /**
     * BaseDialogView's constructor calls this before this class's fields are set, so it returns a
     * constant and touches no fields.
     */
    @Override
    String initKey() {
        return "qihoo_account_other_login_dialog_view";
    }

}
