/*
 * Sets page titles and subtitles in one of two layouts. One is a compact title row; the other is a
 * larger full-title block, inflated from a stub when the args flag qihoo_account_is_full_page is
 * set and the stub is present. fullPageShown records which layout the constructor set up, and each
 * setter checks it together with the full views being non-null. In compact mode, an empty subtitle
 * sets the title row to 75dp and shows a blank spacer, and a non-empty one sets it to 85dp and
 * shows the subtitle. A title missing from the Bundle falls back to a string resource, and the
 * inherited TitleBar title is cleared or set along with it.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.util.DensityUtils;

public class TitleController extends TitleBar {

    private Context context;
    /**
     * Becomes true only after the full-title stub has been inflated in the constructor; it stays
     * false otherwise.
     */
    private boolean fullPageShown;
    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView subTitleView;
    private TextView fullTitleView;
    private TextView fullSubTitleView;
    private View blankView;
    private View fullTitleStub;

    public TitleController(BasePage host, View rootView, Bundle args) {
        super(host, rootView, args);
        this.context = rootView.getContext();
        this.titleLayout = (LinearLayout) rootView.findViewById(R.id.special_title_layout);
        this.titleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_title);
        this.subTitleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_sub_title);
        this.blankView = rootView.findViewById(R.id.blank_raw);
        if (args.getBoolean("qihoo_account_is_full_page")) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.qihoo_accounts_special_full_title_view_stub);
            // A ViewStub leaves the view hierarchy once it is inflated. A second controller built
            // on the same rootView therefore finds null here and stays in compact mode.
            if (stub == null) {
                return;
            }
            stub.inflate();
            fullPageShown = true;
            ImageView avatarView = (ImageView) rootView.findViewById(R.id.qihoo_accounts_title_logo);
            this.fullTitleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_full_title);
            this.fullSubTitleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_full_sub_title);
            this.fullTitleStub = stub;
        }
    }

    private void showSimpleTitle() {
        blankView.setVisibility(View.VISIBLE);
        subTitleView.setVisibility(View.GONE);
        titleLayout.getLayoutParams().height = DensityUtils.dip2px(context, 75.0F);
    }

    private void showSubTitle() {
        blankView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.VISIBLE);
        titleLayout.getLayoutParams().height = DensityUtils.dip2px(context, 85.0F);
    }

    public void setTitle(Bundle args, String key, int id) {
        if (args == null) {
            return;
        }
        // A missing key falls back to the string resource id. For example, if key is absent, the
        // text of id is shown.
        String title = args.getString(key);
        if (title == null) {
            title = ResourceUtils.getString(context, id);
        }
        // In full mode the title goes only to the full view, and both the compact title and the
        // bar title are blanked.
        if (fullPageShown && fullTitleView != null) {
            titleView.setText("");
            fullTitleView.setText(title);
            setTitle("");
        } else {
            titleView.setText(title);
            setTitle("");
        }
    }

    public void setSubTitle(Bundle args, String subTitle) {
        if (args == null) {
            return;
        }
        // In full mode an empty subtitle leaves the full subtitle view as it was; it is not
        // hidden. The args Bundle is only checked for null and is not otherwise read.
        if (fullPageShown && fullSubTitleView != null) {
            if (!TextUtils.isEmpty(subTitle)) {
                fullSubTitleView.setVisibility(View.VISIBLE);
                fullSubTitleView.setText(subTitle);
            }
        } else {
            if (TextUtils.isEmpty(subTitle)) {
                showSimpleTitle();
            } else {
                showSubTitle();
                subTitleView.setText(subTitle);
            }
        }
    }

    /**
     * Returns whichever title text is currently shown: the full view's text in full mode,
     * otherwise the compact title's text.
     */
    public String isDoubleClick() {
        String title = "";
        if (fullPageShown && fullTitleView != null) {
            title = fullTitleView.getText().toString();
        } else {
            title = titleView.getText().toString();
        }
        return title;
    }

    public void hideFullTitle() {
        if (fullTitleStub != null) {
            View titleView = (View) fullTitleStub.findViewById(R.id.qihoo_accounts_special_full_title_view_stub);
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Like setTitle, except the full view is used only when animToSmall is true. Otherwise the
     * title goes to both the compact view and the bar title. Any exception here is caught and
     * printed.
     */
    public void setTitleChecked(Bundle args, String key, int id, boolean animToSmall) {
        if (args == null) {
            return;
        }
        try {
            String title = args.getString(key);
            if (title == null) {
                title = ResourceUtils.getString(context, id);
            }
            if (fullPageShown && fullTitleView != null && animToSmall) {
                titleView.setText("");
                fullTitleView.setText(title);
                setTitle("");
            } else {
                titleView.setText(title);
                setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout rules as setSubTitle, but the text comes from the Bundle. A missing key gives
     * null, which in compact mode selects the 75dp simple title.
     */
    public void setSubTitleFromBundle(Bundle args, String key) {
        if (args == null) {
            return;
        }
        String subTitle = args.getString(key);
        if (fullPageShown && fullSubTitleView != null) {
            if (!TextUtils.isEmpty(subTitle)) {
                fullSubTitleView.setVisibility(View.VISIBLE);
                fullSubTitleView.setText(subTitle);
            }
        } else {
            if (TextUtils.isEmpty(subTitle)) {
                showSimpleTitle();
            } else {
                showSubTitle();
                subTitleView.setText(subTitle);
            }
        }
    }

    // Nothing to update for this title.
    public void checkFullPage(Bundle args) {}
}
