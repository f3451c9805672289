/*
 * Base for login views shown inside a page. The constructor keeps the page and sets the key by
 * calling createKey, which runs before any subclass field is assigned. onTouchEvent returns true,
 * so this view consumes every touch.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.qihoo360.accounts.ui.base.BasePage;

public abstract class BaseLoginView extends RelativeLayout {
	protected BasePage fragment;

	private String key;

	public BaseLoginView(BasePage fragment, Bundle argsBundle) {
		super(fragment.getAppViewActivity());
		this.fragment = fragment;
		key = createKey();
	}

	public String getKey() {
		return key;
	}

	abstract String createKey();

	protected abstract void initViews(Bundle args);


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
