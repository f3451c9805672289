/*
 * Fills the quick-login protocol area of an existing root view. The protocol text is parsed as
 * HTML through QuickHtmlTagHandler, so its tagged spans take the protocol color and can be
 * clicked. A tips line is built around the app's label. Clicking any tagged span opens
 * QuickProtocolActivity with the license title and URL given to the constructor.
 */
package com.qihoo.socialize.quick.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.util.ResourceUtils;

public class QuickLoginProtocolView implements QuickHtmlTagHandler.SpanClickListener {

    private Context mContext;
    private View mRootView;
    private TextView mProtocolInfo, mProtocolTips;
    private String mLicenseUrl,mLicenseTitle;

    public QuickLoginProtocolView(Context context, View rootView, String protocol, String licenseUrl, String licenseTitle) {
        mContext = context;
        mRootView = rootView;
        mProtocolInfo = (TextView) mRootView.findViewById(R.id.protocol_content);
        mProtocolTips = (TextView) mRootView.findViewById(R.id.umc_login_protocol_tips);
        // Runs before the license fields are assigned; they are read only later, when a span is
        // clicked.
        initHtmlTag(mProtocolInfo,protocol,true);
        mProtocolTips.setText(getProtocolTips());
        mLicenseUrl = licenseUrl;
        mLicenseTitle = licenseTitle;
    }

    private String getApplicationLabel() {
        PackageManager manager = mContext.getApplicationContext().getPackageManager();
        try {
            return manager.getApplicationInfo(mContext.getApplicationContext().getPackageName(), 0).loadLabel(manager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be read, a fixed string resource takes the place of the
            // app label.
            return ResourceUtils.getString(mContext, R.string.qihoo_umc_login_license_tips_middle);
        }
    }

    private String getProtocolTips() {
        // Start text, space, label, space, end text; for example "A MyApp B".
        return ResourceUtils.getString(mContext, R.string.qihoo_umc_login_license_tips_start) +
                " " + getApplicationLabel() + " " +
                ResourceUtils.getString(mContext, R.string.qihoo_umc_login_license_tips_end);
    }

    private void initHtmlTag(TextView textView, String info, boolean hasClick) {
        QuickHtmlTagHandler tagHandler = new QuickHtmlTagHandler();
        textView.setText(info);
        if (hasClick) {
            tagHandler.setSpanClickListener(this);
        }
        tagHandler.setColor(ResourceUtils.getColor(mContext, com.qihoo360.accounts.ui.R.color.qihoo_accounts_protocol_color));
        // The raw text set above is read back from the view and used as the HTML source.
        textView.setText(Html.fromHtml(textView.getText().toString(), null, tagHandler));
        // Clickable spans only receive taps with a LinkMovementMethod; the transparent highlight
        // hides the press box.
        textView.setMovementMethod(new LinkMovementMethod());
        textView.setHighlightColor(Color.TRANSPARENT);

    }

    @Override
    public void onClick(View view, int tag) {
        // The view and tag are ignored, so every clickable span opens the same license page.
        QuickProtocolActivity.launch(mContext, mLicenseTitle, mLicenseUrl);
    }
}
