package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The arguments of the in-app web page ("title", "url", read by WebViewPresenter), and the way out
 * to the device's browser.
 */
public class WebArgs {

    public static Bundle create(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        return args;
    }

    public static void openInBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
