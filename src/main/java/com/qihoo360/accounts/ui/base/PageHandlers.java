/*
 * Runtime-retained annotation for page classes; initPageHandlers reads it and instantiates each
 * listed presenter, in order, per new page.
 */
package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.ui.base.p.BasePresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageHandlers {
    Class<? extends BasePresenter>[] value();
}
