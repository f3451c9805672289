/*
 * Inflates a footer holding loading, complete and error child layouts, and showOnly makes exactly
 * one of them visible at a time. Tapping the error layout calls the retry listener, if there is
 * one, and then switches to the loading layout. The loading flag reports whether the footer is in
 * its loading state.
 */
package com.qihoo360.accounts.userinfo.settings.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo360.accounts.userinfo.settings.R;

public class DefaultLoadMoreFooter implements LoadMoreFooter {

    private View footerView;
    private View loadingView;
    private View completeView;
    private View errorView;
    /**
     * Starts true; showLoading sets it to true again, and hide clears it.
     */
    private boolean loading = true;

    public DefaultLoadMoreFooter(Context context, final SettingsRecyclerView.OnLoadMoreListener retryListener) {
        // Inflated without a parent, so the root's layout_ attributes from XML are not applied;
        // whoever adds getView to a list supplies its placement.
        footerView = LayoutInflater.from(context).inflate(R.layout.recycler_view_default_loadmore_footer, null);

        loadingView = findChildView(R.id.loading_more_layout);
        completeView = findChildView(R.id.complete_layout);
        errorView = findChildView(R.id.error_layout);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onLoadMore();
                }
                showLoading();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T findChildView(int viewId) {
        View view = footerView.findViewById(viewId);
        // Returns null when the id is absent. Because the cast is unchecked, a wrong target type
        // fails only where the result is used.
        return view == null ? null : (T) view;
    }

    @Override
    public void hide() {
        footerView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public View getView() {
        return footerView;
    }

    private void showOnly(View view) {
        footerView.setVisibility(View.VISIBLE);

        loadingView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        showOnly(loadingView);
        loading = true;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
