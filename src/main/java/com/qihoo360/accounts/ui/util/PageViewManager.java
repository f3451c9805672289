/*
 * Keeps at most one overlay view per key inside a page, building it from the key and animating it
 * in and out. A single process-wide instance maps each key to the view it added. showPage builds
 * the view for a known key, replaces any earlier view under that key, adds it to the given parent
 * and starts its enter animation. removePage runs the exit animation and removes the view when it
 * ends. Both calls also report page start and end to TraceReporter and switch the page's
 * back-press state.
 */
package com.qihoo360.accounts.ui.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.v.BaseLoginView;
import com.qihoo360.accounts.ui.v.CommonPromptView;
import com.qihoo360.accounts.ui.v.LicensePromptView;
import com.qihoo360.accounts.ui.v.OtherLoginView;

import java.util.Map;

import app.qos.TraceReporter;
import java.util.HashMap;

public class PageViewManager {

    /**
     * Maps each key to the view currently added for it. An entry is removed only after its view is
     * detached, either by removePage or by a later showPage with the same key.
     */
    private Map<String, View> pageViews = new HashMap<String, View>();

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and class
     * initialisation runs only once.
     */
    private static class InstanceHolder {
        private static final PageViewManager INSTANCE = new PageViewManager();
    }

    private PageViewManager() {
    }

    public static PageViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public View showPage(final BasePage page, final ViewGroup parent, final String key, Bundle data) {
        if (pageViews == null) {
            return null;
        }

        BaseLoginView view = null;
        // Only the three keys below build a view. Any other key leaves view null, so nothing is
        // added and null is returned, though back-press state is still turned off.
        switch (key) {
            case "qihoo_account_other_login_dialog_view":
                view = new OtherLoginView(page, data);
                TraceReporter.getInstance().onPageStart("login_morelogin_page");
                break;
            case "qihoo_account_common_prompt_view":
                view = new CommonPromptView(page, data);
                break;
            case "qihoo_account_license_prompt_view":
                view = new LicensePromptView(page, data);
                TraceReporter.getInstance().onPageStart("license_dialog_page");
                break;
        }

        if (view != null) {
            // An earlier view for the same key is detached from its parent first, so both the map
            // and the layout keep one view per key.
            if (pageViews.containsKey(key)) {
                View oldView = pageViews.get(key);
                ViewGroup oldViewParent = (ViewGroup) oldView.getParent();
                oldViewParent.removeView(oldView);
                pageViews.remove(key);
            }

            parent.addView(view);
            pageViews.put(key, view);

            // The other-login view uses dialog_enter on its content, while all others fade in both
            // parts. The result of either call is ignored, so a view without the two child ids
            // simply appears without animation.
            if ("qihoo_account_other_login_dialog_view".equals(key)) {
                startFadeIn(page.getAppViewActivity(), view);
            } else {
                startFadeInAnimation(page.getAppViewActivity(), view);
            }
        }

        // Set after every call, including when no view was built.
        page.setBackPressState(false);

        return view;
    }

    public void removePage(final BasePage page, final String key) {
        if (pageViews == null) {
            return;
        }

        // End the page started in showPage() for the same key, before the exit animation starts.
        switch (key) {
            case "qihoo_account_other_login_dialog_view":
                TraceReporter.getInstance().onPageEnd("login_morelogin_page");
                break;
            case "qihoo_account_common_prompt_view":
                break;
            case "qihoo_account_license_prompt_view":
                TraceReporter.getInstance().onPageEnd("license_dialog_page");
                break;
        }

        // When there is no view, for example for a key never shown or already removed, removal is
        // skipped. The trace end above and the back-press reset still happen.
        final View pageView = pageViews.get(key);

        if (pageView != null) {
            // Detaches the view and drops its entry once the content's exit animation ends; the
            // view stays in the layout until then.
            final Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    ViewGroup viewParent = (ViewGroup) pageView.getParent();
                    viewParent.removeView(pageView);
                    pageViews.remove(key);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationStart(Animation arg0) {

                }
            };
            boolean isStarted = false;
            // The other-login view exits with dialog_exit on its content, while all others fade
            // out.
            if ("qihoo_account_other_login_dialog_view".equals(key)) {
                isStarted = startFadeOutAnimation(page.getAppViewActivity(), pageView, listener);
            } else {
                isStarted = startFadeOut(page.getAppViewActivity(), pageView, listener);
            }
            // Both helpers return false when the context is null or either child view is missing.
            if (!isStarted) {
                // no animation could be started, remove the view right away
                ViewGroup viewParent = (ViewGroup) pageView.getParent();
                viewParent.removeView(pageView);
                pageViews.remove(key);
            }
        }

        // Reset right away, before the exit animation finishes.
        page.setBackPressState(true);
    }

    /**
     * Removes by the view's own key, so it acts on whatever view is stored under that key.
     */
    public void removePage(final BasePage page, final BaseLoginView view) {
        removePage(page, view.getKey());
    }

    /**
     * Fades the content and the translucent backdrop in together, and returns whether both
     * children were found.
     */
    private boolean startFadeInAnimation(Context context, View viewGroup) {
        if (context == null || viewGroup == null) {
            return false;
        }
        View tansView = viewGroup.findViewById(R.id.qihoo_accounts_translucent_view);
        View linearview = viewGroup.findViewById(R.id.qihoo_accounts_linear_layout_content);
        if (tansView != null && linearview != null) {
            Animation translucentAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_in);
            Animation transparentAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_in);

            linearview.startAnimation(translucentAnimation);
            tansView.startAnimation(transparentAnimation);
            return true;
        }
        return false;
    }

    private boolean startFadeIn(Context context, View viewGroup) {
        if (context == null || viewGroup == null) {
            return false;
        }
        View tansView = viewGroup.findViewById(R.id.qihoo_accounts_translucent_view);
        View linearview = viewGroup.findViewById(R.id.qihoo_accounts_linear_layout_content);
        if (tansView != null && linearview != null) {
            Animation translucentAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
            Animation transparentAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_in);

            linearview.startAnimation(translucentAnimation);
            tansView.startAnimation(transparentAnimation);
            return true;
        }
        return false;
    }

    /**
     * The listener is attached only to the content's animation, so the end of that animation
     * triggers removal. fillAfter keeps the backdrop at its faded end state until the view is
     * detached.
     */
    private boolean startFadeOutAnimation(Context context, View viewGroup, Animation.AnimationListener listener) {
        if (context == null || viewGroup == null) {
            return false;
        }
        View tansView = viewGroup.findViewById(R.id.qihoo_accounts_translucent_view);
        View linearview = viewGroup.findViewById(R.id.qihoo_accounts_linear_layout_content);
        if (tansView != null && linearview != null) {
            Animation translucentAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_exit);
            Animation transparentAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_out);
            transparentAnimation.setFillAfter(true);

            linearview.startAnimation(translucentAnimation);
            tansView.startAnimation(transparentAnimation);
            translucentAnimation.setAnimationListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Same as startFadeOutAnimation, except the content fades out instead of using dialog_exit.
     */
    private boolean startFadeOut(Context context, View viewGroup, Animation.AnimationListener listener) {
        if (context == null || viewGroup == null) {
            return false;
        }
        View tansView = viewGroup.findViewById(R.id.qihoo_accounts_translucent_view);
        View linearview = viewGroup.findViewById(R.id.qihoo_accounts_linear_layout_content);
        if (tansView != null && linearview != null) {
            Animation translucentAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_out);
            Animation transparentAnimation = AnimationUtils.loadAnimation(context, R.anim.fast_fade_out);
            transparentAnimation.setFillAfter(true);

            linearview.startAnimation(translucentAnimation);
            tansView.startAnimation(transparentAnimation);
            translucentAnimation.setAnimationListener(listener);
            return true;
        }
        return false;
    }
}
