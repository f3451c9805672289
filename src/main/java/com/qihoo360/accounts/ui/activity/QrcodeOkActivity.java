/*
 * Screen that asks the user to confirm a QR-code login. onCreate installs a view-factory wrapper,
 * inflates the layout, forwards the custom request parameters and the language, then builds a
 * QrLoginController with this activity as both context and callback. It restores the controller
 * from the intent extras, binds the views and asks it to confirm the scan. The controller reports
 * back through the AccountCallback methods. Each state method shows the content, sets the avatar
 * overlay and the reminder text, and rebinds loginButton's click to that state's action. So the
 * button's behaviour is always whatever the most recent callback installed.
 */
package com.qihoo360.accounts.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.utils.ViewFactoryWrapper;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.QrLoginController;
import com.qihoo360.accounts.ui.base.p.ResultCallback;
import com.qihoo360.accounts.ui.base.view.AccountCallback;
import com.qihoo360.accounts.ui.util.ExtraParamsInjector;
import com.qihoo360.accounts.ui.util.StatusBarUtil;

import app.qos.AccountInfo;
import app.account.request.rpc.AppConfig;

public class QrcodeOkActivity extends Activity implements AccountCallback, View.OnClickListener {

    private View contentLayout;
    private View optLayout;
    private ImageView avatar;
    private ImageView avatarMask;
    private TextView remindText;

    private Button loginButton;

    private ProgressBar progressBar;

    /**
     * Created in onCreate before initViews, which already calls showAccount on it.
     */
    private QrLoginController presenter;

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.qihoo_accounts_top_title);
        titleText.setText(ResourceUtils.getString(this, R.string.qihoo_accounts_scan_login));
        findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(this);
        findViewById(R.id.qihoo_accounts_top_right).setVisibility(View.GONE);
        findViewById(R.id.qihoo_accounts_top_close).setVisibility(View.GONE);

        progressBar = findViewById(R.id.qihoo_accounts_horizonal_progressbar);

        contentLayout = findViewById(R.id.qihoo_accounts_qrcode_content_layout);
        avatar = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar);
        avatarMask = findViewById(R.id.qihoo_accounts_qrcode_avatar_mask);
        optLayout = findViewById(R.id.qihoo_accounts_qrcode_opt_layout);
        remindText = findViewById(R.id.qihoo_accounts_remind_txt);

        // Called after the content and avatar views are bound, because onAccountWarning writes to
        // avatar, avatarMask and remindText.
        presenter.showAccount();

        loginButton = findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        // Until a state callback replaces this listener, a tap reaches onClick, which only reacts
        // to the back id, so the button does nothing.
        loginButton.setOnClickListener(this);
    }

    private void initLanguage(){
        // Fallback kept when the resource lookup throws; the exception is ignored and the default
        // is passed to AppConfig.
        String lang = "zh_CN";
        try {
            lang = ResourceUtils.getString(this, com.qihoo360.accounts.ui.base.R.string.quc_lang);
        } catch (Exception e) {
        }

        AppConfig.setLanguage(lang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QrLoginController loginController = this.presenter;
        if (loginController != null) {
            // The null check covers a result delivered while no controller exists.
            loginController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qihoo_accounts_top_back) {
            presenter.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        LayoutInflater.Factory factoryBackup = inflater.getFactory();
        // Must precede setContentView, since only inflations done after the factory is set go
        // through the wrapper; the previous factory is handed to it.
        inflater.setFactory(new ViewFactoryWrapper(factoryBackup));

        setContentView(R.layout.activity_qrcode_ok);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ExtraParamsInjector.addExtraParams(extras.getBundle("qihoo_account_custome_request_params"));
        }

        initLanguage();

        presenter = new QrLoginController(this, this);
        // Extras may be null here; the controller receives them as they are.
        presenter.restoreFromBundle(getIntent().getExtras());

        initViews();

        presenter.confirmScanLogin();

        StatusBarUtil.setTransparentStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        // Loading is dismissed before super.onDestroy, while the activity is still valid.
        presenter.dismissLoading();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showLoading() {
        // Hides the avatar area and the button area together and shows only the progress bar;
        // showContent is its exact inverse.
        optLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        optLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private SpannableStringBuilder buildUserInfoText(String message, AccountInfo qidInfo) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // An empty or null message falls back to the account name. For example, message "" and
        // account "abc" produce "abc", a newline, then the confirm hint.
        message = TextUtils.isEmpty(message) ? qidInfo.getAccount() : message;
        appendColoredText(builder, message, R.color.qihoo_accounts_qr_code_username);
        builder.append("\n");
        // Size 12 with dip=true, so the hint is 12 density-independent pixels, not raw pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
        appendColoredSizedText(builder, ResourceUtils.getString(this, R.string.qihoo_accounts_confirm_info_hint), R.color.qihoo_accounts_qr_code_tips_color, sizeSpan);
        return builder;
    }

    @Override
    public void onAccountMessage(String message, AccountInfo qidInfo) {
        showContent();
        // Reuses onAccountWarning to load the avatar and fill the two-line text, then turns the
        // button into the confirm action.
        onAccountWarning(message, qidInfo);
        loginButton.setText(ResourceUtils.getString(this, R.string.qihoo_accounts_scan_confirm_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定登录
                presenter.uploadLoginQrcode();
            }
        });
    }

    @Override
    public void onFinished(final ActionCallback cb) {
        showContent();
        // Expired state: shows the failure image, the expire message in error colour, and a
        // re-scan button that runs the controller's callback.
        showAvatarPlaceholder(R.drawable.icon_user_code_failure);
        remindText.setText(buildErrorText(R.string.qihoo_accounts_qrcode_expire));
        loginButton.setText(ResourceUtils.getString(this, R.string.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击重新扫码
                if (cb != null) {
                    // A null callback leaves the button inert.
                    cb.call();
                }
            }
        });
    }

    @Override
    public void onAccountMessageAction(String message, final ActionCallback cb) {
        showContent();
        // State for an account missing information: the button runs the supplied callback, and the
        // message text comes from the controller.
        showAvatarPlaceholder(R.drawable.icon_user_complete_data);
        remindText.setText(buildErrorText(message));
        loginButton.setText(ResourceUtils.getString(this, R.string.qihoo_accounts_qrcode_lack_user_info));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.call();
                }
            }
        });
    }

    @Override
    public void onAccountWarning(String message, AccountInfo qidInfo) {
        // With a null account nothing changes, so the previous avatar and text stay on screen.
        if (qidInfo != null) {
            // 展示图片
            QucImageLoader.Builder builder = new QucImageLoader.Builder(this);
            builder.setUrl(qidInfo.getAvatarUrl());
            builder.toCircleImage(true);
            builder.setImageView(avatar);
            // The URL image is drawn into avatar as a circle, while avatarMask is reset to the
            // default head drawable on the line below.
            builder.create().loadImage();
            remindText.setText(buildUserInfoText(message, qidInfo));
            ResourceUtils.setImageResource(this, avatarMask, R.drawable.icon_user_head_default);
        }
    }

    @Override
    public void showErrorDialog(PageCallback cb, int type) {
        // Error handling is delegated to a launcher page that receives the same extras, the
        // callback and the type.
        AccountPageLauncher.startLastLoginPage(this, getIntent().getExtras(), cb, type);
    }

    @Override
    public void onAccountResult(AccountInfo qidInfo, ResultCallback cb, int type) {
        // qidInfo is dereferenced directly, so this callback requires a non-null account.
        AccountPageLauncher.startFlowBindMobile(this,getIntent().getExtras(),cb,type,qidInfo.q,qidInfo.t);
    }

    private SpannableStringBuilder buildErrorText(String msg) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // Colours the whole message; the int overload below first resolves a string resource, then
        // does the same.
        appendColoredText(builder, msg, R.color.qihoo_accounts_qr_code_error);
        return builder;
    }

    private SpannableStringBuilder buildErrorText(int msgId) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        appendColoredText(builder, ResourceUtils.getString(this, msgId), R.color.qihoo_accounts_qr_code_error);
        return builder;
    }

    @Override
    public void onCancel(final ActionCallback cb) {
        showContent();
        // Not-logged-in state: default head image, a "not login" message, and a button whose tap
        // runs the supplied callback.
        showAvatarPlaceholder(R.drawable.icon_user_default_head);
        remindText.setText(buildErrorText(R.string.qihoo_accounts_not_login));
        loginButton.setText(ResourceUtils.getString(this, R.string.qihoo_accounts_goto_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.call();
                }
            }
        });
    }

    private void appendColoredText(SpannableStringBuilder sb, String value, int colorRid) {
        // The span covers only the newly appended range. For example, with "abc" already present
        // and "de" appended, the span runs from 3 to 5.
        int start = sb.length();
        sb.append(value);
        ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtils.getColor(this, colorRid));
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge from taking this colour.
        sb.setSpan(span, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void showAvatarPlaceholder(int resourceId) {
        ResourceUtils.setImageResource(this, avatarMask, resourceId);
    }

    @Override
    public void onAccountWarningAction(String prompt, final ActionCallback cb) {
        showContent();
        // Same failure layout as onFinished, but with a caller-supplied prompt instead of the
        // fixed expire string.
        showAvatarPlaceholder(R.drawable.icon_user_code_failure);
        remindText.setText(buildErrorText(prompt));
        loginButton.setText(ResourceUtils.getString(this, R.string.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接点击重新扫码
                if (cb != null) {
                    cb.call();
                }
            }
        });
    }

    /**
     * Applies a colour span and the passed size span over the same appended range; each call in
     * this file passes a newly created size span.
     */
    private void appendColoredSizedText(SpannableStringBuilder sb, String value, int colorRid, AbsoluteSizeSpan sizeSpan) {
        int start = sb.length();
        sb.append(value);
        ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtils.getColor(this, colorRid));
        sb.setSpan(span, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(sizeSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
