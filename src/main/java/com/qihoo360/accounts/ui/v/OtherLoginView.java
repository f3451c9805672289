/*
 * Builds the panel that lists other ways to log in. The constructor inflates the layout into this
 * view, and initViews wires the close button and fills the list through addLoginItems.
 * addLoginItems registers the built-in platforms and assembles the types: carrier, SMS, account
 * and phone-password entries that the page beneath does not already show, followed by the types
 * ViewTypeRegistry lists for the key. It inflates one row per type and binds each row in bindItem.
 * An accepted row click closes this panel, goes through performAuth to the AuthClickListener
 * (possibly after a license prompt), and reports the choice through TraceReporter.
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
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.loginview.ViewTypeRegistry;
import com.qihoo360.accounts.ui.util.DensityUtils;
import com.qihoo360.accounts.ui.util.PageViewManager;
import com.qihoo360.accounts.ui.widget.platforms.CmLoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.CtLoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.CuLoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.DefaultPlatform;
import com.qihoo360.accounts.ui.widget.platforms.PhonePwdPlatform;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.PlatformRegistry;
import com.qihoo360.accounts.ui.widget.platforms.SmsPlatform;

import app.qos.TraceReporter;

import java.util.ArrayList;

public class OtherLoginView extends BaseLoginView implements AuthButtonView {
    
    private ViewGroup rootView;
    
    /**
     * While this is null, row clicks are only reported: the panel stays open and no login starts.
     */
    private AuthClickListener authClickListener;
    
    /**
     * Arguments from the hosting page. They are read for the carrier login way, the flags that
     * hide entries, the agreement checkbox state and the prompt height. addLoginItems and the
     * click handlers read it without a null check.
     */
    private Bundle argsBundle;
    
    /**
     * Time in milliseconds of the last accepted row click. It starts at 0, so the first click is
     * always accepted.
     */
    private long lastClickTime = 0;
    
    private View closeButton;
    
    /**
     * super stores the page and runs createKey. inflate with this view as root and attach true
     * returns this view, so rootView is this view itself.
     */
    public OtherLoginView(BasePage fragment, Bundle argsBundle) {
        super(fragment, argsBundle);
        this.rootView = (ViewGroup) LayoutInflater.from(fragment.getAppViewActivity())
                .inflate(R.layout.view_dialog_qihoo_account_other_login_view, this);
        initViews(argsBundle);
    }
    
    @Override
    public void setAuthClickListener(AuthClickListener clickListener) {
        this.authClickListener = clickListener;
    }
    
    
    
    /**
     * Maps a platform name to its analytics event. A null or empty name returns at once, and names
     * the switch does not match report nothing.
     */
    private void reportLoginClick(String t){
    	if(TextUtils.isEmpty(t)) return;
    	
    	switch (t) {
		case "SMS":
			TraceReporter.getInstance().report("moreLogin_sms_button");
			break;
		case "default_360":
			TraceReporter.getInstance().report("moreLogin_account_button");
			break;
		case "PhonePwd":
			TraceReporter.getInstance().report("moreLogin_mobile_button");
			break;
		case "weixin":
			TraceReporter.getInstance().report("moreLogin_wechat_button");
			break;
		case "Sina":
			TraceReporter.getInstance().report("moreLogin_weibo_button");
			break;
		case "qq":
			TraceReporter.getInstance().report("moreLogin_qq_button");
			break;
		case "douyin":
			TraceReporter.getInstance().report("moreLogin_douyin_button");
			break;
		case "facebook":
			TraceReporter.getInstance().report("moreLogin_facebook_button");
			break;
		case "google":
			TraceReporter.getInstance().report("moreLogin_google_button");
			break;
		}
    }
    
    protected void initViews(Bundle argsBundle) {
    	// Stored before the null check, because addLoginItems and the click handlers read it
    	// later.
    	this.argsBundle = argsBundle;
        if(fragment == null || rootView == null) {
            return;
        }
        closeButton = rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Removing the page by this panel's key closes it, and the close event is reported
            	// after that.
            	PageViewManager.getInstance().removePage(fragment, "qihoo_account_other_login_dialog_view");
            	TraceReporter.getInstance().report("moreLogin_close_button");
            }
        });
        ViewGroup authLoginLayout = (ViewGroup) rootView.findViewById(R.id.auth_login_layout);
        addLoginItems(authLoginLayout, "qihoo_account_other_login_dialog_view");
    }
    
    /**
     * Built-in entries come first, in a fixed order, followed by the registry's types. Position in
     * this combined list decides which row gets the top margin and which row loses its divider.
     */
    public void addLoginItems(ViewGroup groupView, String key) {
    	if(fragment == null)
    		return;
        
        // Must run before bindItem, which asks PlatformRegistry to create a platform for each
        // type, including the built-in ones registered here.
        registerProcessors(key);
        
        ArrayList<String> authLoginTypes = ViewTypeRegistry.getInstance().getLoginTypes(key);
        ArrayList<String> allLoginTypes = new ArrayList<String>();

        // Key of the page beneath this panel. An entry for that same page is left out; for
        // example, under qihoo_account_sms_phone_login_view no "SMS" row is added.
        String curKey = fragment.getKey();
        String umcLoginWay = argsBundle.getString("qihoo_account_umc_login_way");
        // At most one carrier entry is added. It is the one named by qihoo_account_umc_login_way,
        // and only when the page beneath is not that carrier's own login view.
        if("ct_login".equals(umcLoginWay) && ("qihoo_account_umc_ct_login_view".equals(curKey) == false)) {
        	allLoginTypes.add("ct_login");
        }
        if("cu_login".equals(umcLoginWay) && ("qihoo_account_umc_cu_login_view".equals(curKey) == false)) {
        	allLoginTypes.add("cu_login");
        }
        if ("cm_login".equals(umcLoginWay) && ("qihoo_account_umc_cm_login_view".equals(curKey) == false)) {
            allLoginTypes.add("cm_login");
        }
        
        if("qihoo_account_sms_phone_login_view".equals(curKey) == false) {
        	allLoginTypes.add("SMS");
        }
        // The account-password and phone-password entries can also be hidden by bundle flags; a
        // missing flag means the entry is shown.
        if("qihoo_account_login_view".equals(curKey) == false && argsBundle.getBoolean("qihoo_is_hide_account_pwd_login", false) == false) {
        	allLoginTypes.add("default_360");
        }
        if("qihoo_account_phone_pwd_login_view".equals(curKey) == false && argsBundle.getBoolean("qihoo_is_hide_phone_pwd_login", false) == false) {
        	allLoginTypes.add("PhonePwd");
        }
        
        // Registry types are appended after the built-in ones without removing duplicates.
        allLoginTypes.addAll(authLoginTypes);

        for (String authLoginType : allLoginTypes) {
        	// Orientation is read for each item, and in landscape "qq" rows are skipped. Skipped
        	// entries still count in the position checks below.
        	boolean isLandscape = fragment.getAppViewActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape && authLoginType.equals("qq")) {
                continue;
            }
            View authLoginItem = LayoutInflater.from(fragment.getAppViewActivity())
                    .inflate(R.layout.auth_login_other_item, groupView, false);
            //处于第一个的item间距较大
            if(allLoginTypes.indexOf(authLoginType) == 0){
        	    // indexOf returns the first occurrence, so only position 0 gets the 10dp top
        	    // margin. The cast relies on groupView producing LinearLayout params when the row
        	    // is inflated against it.
        	    LinearLayout.LayoutParams layoutParams =( android.widget.LinearLayout.LayoutParams) authLoginItem.getLayoutParams();
        	    layoutParams.setMargins(0, DensityUtils.dip2px(fragment.getAppViewActivity(), 10.0f), 0, 0);
            }
            //最后一个item不需要显示分割线
            if(allLoginTypes.indexOf(authLoginType) == allLoginTypes.size() - 1) {
        	    View lineView = authLoginItem.findViewById(R.id.auth_login_line);
        	    lineView.setVisibility(View.GONE);
            }
            // The row is attached before binding. If PlatformRegistry creates no platform for the
            // type, the row stays on screen without icon, name or click listener.
            groupView.addView(authLoginItem);
            bindItem(authLoginItem, authLoginType);
        }
    }
    
    
    /**
     * A click is accepted only if more than 1000 ms have passed since the last accepted click, and
     * only accepted clicks move the timer. For example, clicks at T, T+600 and T+1001 are
     * accepted, rejected and accepted, since 1001 > 1000 measured from T.
     */
    private boolean isDoubleClick() {
		long currentTimeMills = System.currentTimeMillis();
		if(currentTimeMills - lastClickTime > 1000) {
    		lastClickTime = currentTimeMills;
    		return false;
    	}
		return true;
	}
    
    private void bindItem(final View view, final String loginType) {
        final LoginPlatform loginPlatform = PlatformRegistry.getInstance().createPlatform(loginType);
        if (loginPlatform == null) return;
        
        // An auth-login row is shown only when AuthApi has a handler for the platform name and
        // PlatformConfig reports that platform as configured. Otherwise the row is hidden but
        // still bound below.
        if(loginPlatform.getProcessor().isAuthLogin()) {
        	SocializeAuthHandler authHandler = AuthApi.get(rootView.getContext().getApplicationContext()).getHandler(loginPlatform.getPlatformName());
        	Platform platform = PlatformConfig.getPlatform(loginPlatform.getPlatformName());
        	if(authHandler != null && platform.isConfigured()) {
        		view.setVisibility(View.VISIBLE);;
        	} else {
        		view.setVisibility(View.GONE);;
        	}
        }

        
        ImageView iconView = (ImageView) view.findViewById(R.id.auth_login_icon);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(ResourceUtils.getDrawable(fragment.getAppViewActivity(),
                loginPlatform.getIconRes()));
        TextView nameView = (TextView) view.findViewById(R.id.auth_login_text);
        nameView.setText(ResourceUtils.getString(fragment.getAppViewActivity(),
                loginPlatform.getShowNameRes()));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) {
					return;
				}
                if (authClickListener != null) {
                	// The panel closes first. The agreement state passed in by the hosting page
                	// then decides, in performAuth, whether a prompt is needed.
                	PageViewManager.getInstance().removePage(fragment, "qihoo_account_other_login_dialog_view");
                	boolean checked = argsBundle.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);
                    performAuth(loginPlatform.getPlatformName(), loginPlatform.getProcessor(), checked);
                }
                // Runs for every accepted click, even when no listener is set.
                reportLoginClick(loginPlatform.getPlatformName());
            }
        });
    }
    
    /**
     * Maps the six built-in type names to their platform classes; the key argument is not read.
     */
    public static void registerProcessors(String key) {
        PlatformRegistry.getInstance().registerIfAbsent("cm_login", CmLoginPlatform.class);
        PlatformRegistry.getInstance().registerIfAbsent("cu_login", CuLoginPlatform.class);
        PlatformRegistry.getInstance().registerIfAbsent("ct_login", CtLoginPlatform.class);
        PlatformRegistry.getInstance().registerIfAbsent("SMS", SmsPlatform.class);
        PlatformRegistry.getInstance().registerIfAbsent("PhonePwd", PhonePwdPlatform.class);
        PlatformRegistry.getInstance().registerIfAbsent("default_360", DefaultPlatform.class);
    }
    
    /**
     * Three paths. SMS, account and phone-password go straight to the listener. The listed social
     * platforms go straight only when the agreement is checked, and otherwise only after the
     * license prompt answers 2. Any other name goes straight through.
     */
    private void performAuth(final String loginType, final ThirdPartyAuthHandler thirdPartyAuthHandler, boolean isProtocolChecked) {
    	if(TextUtils.isEmpty(loginType)) return;
    	
    	switch (loginType) {
		case "SMS":
		case "default_360":
		case "PhonePwd":
			authClickListener.onAuthClick(loginType, thirdPartyAuthHandler);
			break;
		case "weixin":
		case "Sina":
		case "qq":
		case "douyin":
		case "facebook":
		case "google":
			if(isProtocolChecked) {
				authClickListener.onAuthClick(loginType, thirdPartyAuthHandler);
			} else {
				showLicensePrompt(argsBundle, new CommonPromptView.ClickListener() {
					
					@Override
					public void onClick(View v, int result) {
						switch (result) {
						// Result 1 and any result other than 2 start no login.
						case 1:
							break;
						case 2:
							authClickListener.onAuthClick(loginType, thirdPartyAuthHandler);
							break;
						default:
							break;
						}
					}
				});
			}
			break;
		default:
			authClickListener.onAuthClick(loginType, thirdPartyAuthHandler);
			break;
		}
    	
    }
    
    /**
     * Shows the prompt page in the activity's container. The cast requires PageViewManager to
     * return a LicensePromptView for this key.
     */
    private void showLicensePrompt(Bundle bundle, CommonPromptView.ClickListener clickListener) {
    	FrameLayout group = fragment.getAppViewActivity().getContainer();
    	LicensePromptView licensePromptView = (LicensePromptView) PageViewManager.getInstance().showPage(fragment, group, "qihoo_account_license_prompt_view", bundle);
    	// getInt returns 0 when the key is missing, so only a non-zero parent height pins the
    	// prompt to the bottom with that exact height.
    	if(bundle.getInt("qihoo_account_parent_height") != 0) {
    		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) licensePromptView.getLayoutParams();
        	params.gravity = Gravity.BOTTOM;
    		params.height = bundle.getInt("qihoo_account_parent_height");
		}
    	licensePromptView.setOnClickEvent(clickListener);
    }
    
    @Override
    String createKey() {
        // The same literal is used to remove this panel and to ask ViewTypeRegistry for its types.
        return "qihoo_account_other_login_dialog_view";
    }
}
