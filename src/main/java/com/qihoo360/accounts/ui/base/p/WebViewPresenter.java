/*
 * Hosts an in-app web page and turns special links from that page into activity results. onCreate
 * reads the page arguments and rewrites the URL with client, skin, language and app-id parameters,
 * except for a license or privacy page in white-URL mode. It then configures the WebView, plants
 * the Q and T cookies and loads the page. PageClient updates the title as pages start and decides
 * per link whether to stay in the WebView, open the browser, or return an intent through mJump
 * with result code 1, 2 or 3. The bundle keys read here match those SecCheckDialogHandler builds.
 */
package com.qihoo360.accounts.ui.base.p;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.accounts.ui.base.R;
import app.account.util.NetUtil;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.WebPageView;

import app.qos.TraceReporter;
import app.account.request.rpc.AppConfig;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewPresenter extends BasePresenter<WebPageView> {

    /**
     * Defaults are empty strings, but readArguments overwrites them with Bundle.getString results,
     * which are null for missing keys.
     */
    private String title = "";
    private String qCookie = "";
    private String tCookie = "";

    private String qid = "";

    private String url = "";

    private WebView webView;

    /**
     * When set, no user-agent suffix or cookies are added, and links to unknown hosts stay in the
     * WebView. The URL is left unrewritten only if it also equals the license or privacy URL.
     */
    private boolean whiteUrlOnly = false;
    private String licenseUrl = "";
    private String privacyUrl = "";
    /**
     * Page key used only for the help-page start and end traces; it is read from the bundle in
     * onCreate.
     */
    private String currentPage;

    private boolean leakPwdFromLogin = false;

    /**
     * Back first walks the WebView history and only leaves the page when there is none.
     */
    @Override
    public boolean onBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // readArguments must run before loadPage, since it sets the URL, cookies and white-URL
        // flag that loadPage uses.
        readArguments(savedInstance);
        webView = mView.getWebView();
        loadPage(url, qCookie, tCookie);
        if (savedInstance != null) {
            currentPage = savedInstance.getString("qihoo_account_current_page");
        }
        enterHelpPage(currentPage);
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared before the WebView is destroyed; the help-page end trace is sent
        // last, after the base class cleanup.
        if (leakPwdFromLogin) {
            clearSessionCookies();
        }
        destroyWebView();
        mView.onPageDestroyed();
        super.onDestroy();
        leaveHelpPage(currentPage);
    }

    private final void readArguments(Bundle savedInstance) {
        title = savedInstance.getString("title");
        url = savedInstance.getString("url");
        qCookie = savedInstance.getString("Q");
        tCookie = savedInstance.getString("T");
        qid = savedInstance.getString("qid");
        whiteUrlOnly = savedInstance.getBoolean("white_url", false);
        licenseUrl = savedInstance.getString("qihoo_account_license_url", "");
        privacyUrl = savedInstance.getString("qihoo_account_privacy_url", "");
        leakPwdFromLogin = savedInstance.getBoolean("leak.pwd.from.login", false);
        // Example: with white_url set and url equal to the privacy URL, buildUrl is skipped and
        // the page loads exactly as given.
        if (whiteUrlOnly && (TextUtils.equals(url, licenseUrl) || TextUtils.equals(url, privacyUrl))) {
            return;
        }
        buildUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url, String qCookie, String tCookie) {

        if (!whiteUrlOnly) {
            appendUserAgent();
        }

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The client is set before loading so the first page start already updates the title.
        // Cookies are written before loadUrl so the first request carries them.
        webView.setWebViewClient(new PageClient());
        if (!whiteUrlOnly) {
            syncCookies(url, qCookie, tCookie);
        }
        webView.loadUrl(url);
    }

    /**
     * Used when the password-leak flow opened the page; a missing activity or any failure leaves
     * the cookies as they are.
     */
    private void clearSessionCookies() {
        try {
            if (mActivity == null) {
                return;
            }
            CookieSyncManager.createInstance(mActivity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Appends an SDK marker carrying the app id and a version tag to the WebView's existing user
     * agent string.
     */
    private void appendUserAgent() {
        WebSettings settings = webView.getSettings();
        StringBuffer sb = new StringBuffer(settings.getUserAgentString());
        sb.append(" qucsdk_i360_32B0A432031C68C5/" + AppConfig.getInstance().getAppId())
                .append(" ver/v3.1.25");
        settings.setUserAgentString(sb.toString());
    }

    /**
     * Rebuilds the URL from its scheme, authority, path and existing query, then appends four
     * parameters. Example: a URL ending in ?a=1 becomes
     * ?a=1&client=app&dskin=…&quc_lang=…&src=<app id>, with the values taken from string resources
     * and AppConfig. A fragment is not carried over.
     */
    private void buildUrl() {
        Uri parsedPageUri = Uri.parse(url);
        String dskin = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_dskin);
        String questQCLang = ResourceUtils.getString(mActivity, R.string.quc_lang);
        Uri newUri = new Uri.Builder()
                .scheme(parsedPageUri.getScheme())
                .authority(parsedPageUri.getAuthority())
                .encodedQuery(parsedPageUri.getEncodedQuery())
                .path(parsedPageUri.getPath())
                .appendQueryParameter("client", "app")
                .appendQueryParameter("dskin", dskin)
                .appendQueryParameter("quc_lang", questQCLang)
                .appendQueryParameter("src", AppConfig.getInstance().getAppId())
                .build();
        url = newUri.toString();
    }

    /**
     * The WebView is removed from its parent before it is destroyed. Any error is swallowed so
     * onDestroy still reaches the remaining cleanup.
     */
    public void destroyWebView() {
        try {
            final ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable ex) {
        }
    }

    /**
     * Reads the cookie header the manager holds for the page URL and keeps only the Q and T
     * values. Example: "a=1; Q=abc; T=def" gives {Q=abc, T=def}, and an empty header gives an
     * empty map.
     */
    private HashMap<String, String> getCookies() {
        HashMap<String, String> cookies = new HashMap<String, String>();
        CookieSyncManager.createInstance(mActivity.getApplicationContext());
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            for (String subCookie : cookie.split(";")) {
                subCookie = subCookie.trim();
                if (subCookie.startsWith("T=")) {
                    cookies.put("T", subCookie.substring(2));
                }
                if (subCookie.startsWith("Q=")) {
                    cookies.put("Q", subCookie.substring(2));
                }
            }
        }
        return cookies;
    }

    /**
     * Does nothing unless both cookies are non-empty. T is written as HttpOnly and Q is not, both
     * scoped to the root path of the account domain.
     */
    private void syncCookies(String url, String qCookie, String tCookie) {
        if (TextUtils.isEmpty(qCookie) || TextUtils.isEmpty(tCookie)) {
            return;
        }

        CookieSyncManager.createInstance(mActivity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "T=" + tCookie + ";path=/; domain=360.cn; httponly");
        cookieManager.setCookie(url, "Q=" + qCookie + ";path=/;domain=360.cn");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Paired with enterHelpPage: only the web-view page key produces a trace, and an empty key
     * produces none.
     */
    private void leaveHelpPage(String currentPage) {
        if (TextUtils.isEmpty(currentPage)) {
            return;
        }
        switch (currentPage) {
            case "qihoo_account_web_view":
                TraceReporter.getInstance().onPageEnd("help_page");
                break;
        }
    }

    private void enterHelpPage(String currentPage) {
        if (TextUtils.isEmpty(currentPage)) {
            return;
        }
        switch (currentPage) {
            case "qihoo_account_web_view":
                TraceReporter.getInstance().onPageStart("help_page");
                break;
        }
    }

    /**
     * Reports page start and finish to the view when it is still set, and routes link clicks.
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String s) {
            super.onPageFinished(view, s);
            if (mView != null) {
                mView.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            updateTitleForUrl(url);
            if (mView != null) {
                mView.onPageStarted();
            }
        }

        /**
         * Returning true stops the WebView from loading the link itself; false lets it load. Any
         * scheme not matched below is blocked.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                // Known hosts stay in the WebView, other pages are handed off
                if (!isKnownHost(url)) {
                    if (whiteUrlOnly) {
                        return false;
                    }
                    WebArgs.openInBrowser(mActivity, url);
                    return true;
                }
                return false;
            } else if (url.startsWith("qucsdk://Client/accountCloseCancel")) {
                Intent intent = new Intent();
                intent.putExtra("callbackurl", url);
                putQueryExtras(intent, url);
                mJump.jumpWithResult(3, intent);
                return true;
            } else if (url.startsWith("qucsdk://Client/accountCloseSuccess")) {
                Intent intent = new Intent();
                intent.putExtra("callbackurl", url);
                putQueryExtras(intent, url);
                mJump.jumpWithResult(1, intent);
                return true;
            } else if (url.startsWith("qucsdk://")) {
                Intent intent = new Intent();
                intent.putExtra("callbackurl", url);
                putQueryExtras(intent, url);
                try {
                    Uri uri = Uri.parse(url);
                    String qid = uri.getQueryParameter("qid");
                    if (qid != null) {
                        if (qid.equals(WebViewPresenter.this.qid)) {
                            HashMap<String, String> cookies = getCookies();
                            String q = TextUtils.isEmpty(cookies.get("Q")) ? "" : cookies.get("Q");
                            String t = TextUtils.isEmpty(cookies.get("T")) ? "" : cookies.get("T");
                            intent.putExtra("Q", q);
                            intent.putExtra("T", t);
                        }
                    }
                } catch (Throwable th) {
                    // ignore
                }
                mJump.jumpWithResult(1, intent);
                return true;
            } else if (url.startsWith("qucsdknotify://Client/goAccountGuard")) {
                if (NetUtil.isNetworkAvailable(mActivity)) {
                    Uri uri = Uri.parse(url);
                    String queryString = uri.getQuery();
                    Map<String, String> params = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(queryString)) {
                        String[] subStrings = queryString.split("\\&");
                        for (String sub : subStrings) {
                            String[] tmp = sub.split("=");
                            if (tmp.length > 1) {
                                params.put(tmp[0], tmp[1]);
                            }
                        }
                    }
                    String encodeUrl = params.get("url");
                    String goUrl = URLDecoder.decode(encodeUrl);
                    WebArgs.openInBrowser(mActivity, goUrl);
                }
                return true;
            } else if (url.startsWith("qucsdknotify://")) {
                Intent intent = new Intent();
                intent.putExtra("callbackurl", url);
                putQueryExtras(intent, url);
                mJump.jumpWithResult(2, intent);
                return true;
            }
            return true;
        }

        /**
         * Matches the lower-cased host against three domain suffixes. For the first only
         * subdomains match, while the other two also accept the bare domain. An empty or
         * unparsable host is not known.
         */
        private boolean isKnownHost(String url) {
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            host = host.toLowerCase(Locale.US);
            return host.endsWith(".360.cn")
                    || host.equals("cmpassport.com") || host.endsWith(".cmpassport.com")
                    || host.equals("189.cn") || host.endsWith(".189.cn");
        }

        /**
         * Each key=value pair becomes a decoded string extra. Example: a=1&b=&c adds only a=1,
         * since b and c each split into one part. A decoding error stops the loop but keeps the
         * extras already added.
         */
        private void putQueryExtras(Intent intent, String url) {
            try {
                String query = Uri.parse(url).getQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] pairs = query.split("\\&");
                    for (String pair : pairs) {
                        String[] kv = pair.split("=");
                        if (kv.length > 1) {
                            intent.putExtra(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                        }
                    }
                }
            } catch (Throwable th) {
                // ignore
            }
        }

        /**
         * For each keyword found in the loading URL, the title from the arguments is used when the
         * original page URL also contains that keyword; otherwise a fixed string resource for that
         * page is shown. Example: starting on a password-change URL and navigating to a
         * login-record URL shows the login-records string. A URL with none of the keywords leaves
         * the title unchanged.
         */
        private void updateTitleForUrl(String url) {
            if (url.contains("loginrecord")) {
                if (urlContains("loginrecord")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_loginrecords));
                }
            } else if (url.contains("accountCheck")) {
                if (urlContains("accountCheck")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_seccheck));
                }
            } else if (url.contains("chuserpwdwap")) {
                if (urlContains("chuserpwdwap")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd));
                }
            } else if (url.contains("accountPwdSec")) {
                if (urlContains("accountPwdSec")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_sectools));
                }
            } else if (url.contains("accountguard")) {
                if (urlContains("accountguard")) {
                    mView.onUpdateTitle(title);
                } else {
                    mView.onUpdateTitle(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_webview_accountguard));
                }
            }
        }

        /**
         * Checks the page URL set in readArguments, rewritten by buildUrl when that ran, not the
         * URL currently loading.
         */
        private boolean urlContains(String pattern) {
            return WebViewPresenter.this.url.contains(pattern);
        }

    }

}
