/*
 * Extends the two-button prompt so that its content is a resource string holding HTML links to the
 * service terms and privacy pages. initViews runs the base wiring first. It then takes each URL
 * from the arguments, or keeps a built-in default when that argument is missing or empty, and
 * passes both to setLinkedContent. Tapping a link closes the prompt and opens the web view with
 * the link's title and the matching URL.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.helper.LinkTagHandler;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.util.PageViewManager;

/** 使用服务和隐私协议 */
public class LicensePromptView extends CommonPromptView {

    public LicensePromptView(BasePage fragment, Bundle args) {
        super(fragment, args);
    }

    @Override
    String createKey() {
        return "qihoo_account_license_prompt_view";
    }

    @Override
    protected void initViews(Bundle extra) {
        // Runs first so that contentView is found before setContent is reached.
        super.initViews(extra);
        String license = extra.getString("qihoo_account_license_url");
        String privacy = extra.getString("qihoo_account_privacy_url");

        String[] urls = {
                "https://accounts.example/reg/protocol", "https://accounts.example/reg/privacy"};
        if (!TextUtils.isEmpty(license)) {
            urls[0] = license;
        }
        if (!TextUtils.isEmpty(privacy)) {
            urls[1] = privacy;
        }

        setLinkedContent(ResourceUtils.getString(fragment.getAppViewActivity(), R.string.qihoo_accounts_sms_login_license), urls);
    }

    public void setLinkedContent(String content, final String... urls) {
        LinkTagHandler linkTagHandler = new LinkTagHandler();
        linkTagHandler.setLinkListener(new LinkTagHandler.LinkClickListener() {
            @Override
            public void onLinkClick(View v, int linkId, String title) {
                // linkId indexes urls, and ids with no matching URL are ignored.
                if (linkId >= urls.length) {
                    return;
                }

                // 去掉标题两端的引号
                if (title.startsWith("\"") && title.endsWith("\"") ||
                        title.startsWith("\u201C") && title.endsWith("\u201D")) {
                    // Guards a one-character title such as a lone quote, where substring(1, 0)
                    // would throw. A quoted title such as “Terms” becomes Terms.
                    if (title.length() >= 2) {
                        title = title.substring(1, title.length() - 1);
                    }
                }

                PageViewManager.getInstance().removePage(fragment,LicensePromptView.this);
                Bundle args = WebArgs.create(title, urls[linkId]);
                fragment.showView("qihoo_account_web_view", args);
            }
        });
        linkTagHandler.setLinkColor(ResourceUtils.getColor(fragment.getAppViewActivity(), R.color.qihoo_accounts_protocol_color));
        // The tag handler is passed to fromHtml so it receives the tags the HTML parser does not
        // handle itself.
        setContent(Html.fromHtml(content, null, linkTagHandler));
    }
}
