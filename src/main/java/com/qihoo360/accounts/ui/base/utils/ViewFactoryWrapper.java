package com.qihoo360.accounts.ui.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The account pages' inflater factory: it keeps the factory the inflater had and lets it create
 * the views; with none, the inflater creates them itself.
 */
public class ViewFactoryWrapper implements LayoutInflater.Factory {
    private final LayoutInflater.Factory wrapped;

    public ViewFactoryWrapper(LayoutInflater.Factory wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return wrapped == null ? null : wrapped.onCreateView(name, context, attrs);
    }
}
