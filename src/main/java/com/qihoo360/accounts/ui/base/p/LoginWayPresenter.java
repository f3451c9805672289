/*
 * Registers a click listener on every resume so that each click on the view opens the named view
 * with its bundle, passing true to showView.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.view.ClickableView;

public class LoginWayPresenter extends BaseLoginPresenter<ClickableView> {

    @Override
    public void onResume() {
        super.onResume();
        mView.setClickListener(new ClickableView.ClickListener() {
            @Override
            public void onClick(String viewToShow, Bundle bundle) {
                showView(viewToShow, bundle, true);
            }
        });
    }
}
