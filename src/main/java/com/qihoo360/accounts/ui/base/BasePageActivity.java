/*
 * Hosts many pages inside one Activity. Subclasses register page classes by key in initPages, and
 * each opened page is instantiated by reflection, inflated into a shared FrameLayout and pushed on
 * a stack of "key:index" strings. Parallel maps keyed by that string hold the page instance, its
 * presenters from @PageHandlers, the bundle it was opened with and an optional request code.
 * Opening either slides a full page in from the right or overlays it as a dialog, depending on the
 * be_cover flag. Going back pops the stack, re-inflates or uncovers the page beneath, resumes its
 * presenters and hands them any result.
 */
package com.qihoo360.accounts.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.utils.ViewFactoryWrapper;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.PromptDialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.HeaderView;
import com.qihoo360.accounts.ui.base.view.InputValidator;
import com.qihoo360.accounts.ui.base.view.PopupView;
import com.qihoo360.accounts.ui.base.view.SelectorDialogView;
import com.qihoo360.accounts.ui.base.p.BasePresenter;
import app.account.request.model.ResultData;
import app.account.request.rpc.AppConfig;
import accounts.sdk.core.cache.ConfigCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 单 Activity 多页面模板
 */
public abstract class BasePageActivity extends Activity {

    /**
     * Intent extras captured in onCreate; may be null, and mergeArguments lays them over every
     * page's bundle.
     */
    private Bundle arguments = null;
    /**
     * Key of the page opened at startup; replaced by the qihoo_account_first_page extra when that
     * is non-empty.
     */
    private String firstPageKey = "qihoo_account_login_view";
    private FrameLayout container;
    /**
     * Registry filled by registerPage during initPages; getOrCreatePage throws
     * IllegalArgumentException for any key missing here.
     */
    private Map<String, Class<? extends BasePage>> pageClasses = new HashMap<String, Class<? extends BasePage>>(); // key -> class
    /**
     * View currently treated as on top; null until the first page is shown, which is why the first
     * transition skips animation.
     */
    private View currentView = null;
    private PageJumper jumper;

    /**
     * Holds composite keys from BasePage.generateCurrentKey, e.g. "qihoo_account_login_view:0".
     * The same string keys pageInstances, pageHandlers, pageBundles and pageRequestCodes, so all
     * of them change together.
     */
    private Stack<String> pageStack = null;
    // 所有的页面缓存
    private Map<String, BasePage> pageInstances = null;


    /**
     * 所有页面的处理Handler
     */
    private Map<String, ArrayList<BasePresenter>> pageHandlers = null;

    /**
     * Only pages opened with a request code other than Integer.MIN_VALUE get an entry; popPage
     * returns it so goBackWithResult can deliver a result.
     */
    private Map<String, Integer> pageRequestCodes = null;

    /**
     * The caller's bundle as passed to openPage, not the merged one; goBackWithResult reads its
     * be_cover flag and re-inflates pages with it.
     */
    private Map<String, Bundle> pageBundles;

    /**
     * Looked up by the page index decoded from the upper 16 bits of a request code in
     * onActivityResult; each entry is removed once looked up.
     */
    private Map<Integer, BasePresenter> activityResultHandlers;

    private LayoutInflater inflater;

    private void initState() {
        // Recreates the page bookkeeping maps and registers the subclass's dialog classes and
        // interceptor with the shared helpers. It must run before the first showPage, since
        // openPage dereferences these maps.
        pageStack = new Stack<String>();
        pageInstances = new HashMap<String, BasePage>();
        pageHandlers = new HashMap<String, ArrayList<BasePresenter>>();
        pageRequestCodes = new HashMap<String, Integer>();
        pageBundles = new HashMap<String, Bundle>();
        inflater = LayoutInflater.from(this);
        DialogManager.getInstance().setDialogClass(getLoadingDialogClass());
        DialogHelper.getInstance().setDialogClass(getErrorDialogClass());
        PromptDialogHelper.getInstance().setDialogClass(getPromptDialogClass());
        MessageHelper.getInstance().setInterceptor(createCallbackHolder());
        MessageHelper.getInstance().setDialogClass(getMessageDialogClass());
        jumper = createJumper();
        // Unlike the other maps, this one is created only when absent, so existing entries
        // survive.
        if (activityResultHandlers == null) {
            activityResultHandlers = new HashMap<Integer, BasePresenter>();
        }
    }

    /**
     * 展示页面
     *
     * @param pageKey
     * @param bundle
     * @param tag
     */
    public void showPage(String pageKey, Bundle bundle, boolean tag) {

        // With tag true the whole stack is torn down first. Each popped page's presenters get
        // onStop then onDestroy, and all bookkeeping maps are cleared, so the new page becomes the
        // only page and is marked first.
        if (tag) {
            while (!pageStack.isEmpty()) {
                String popKey = pageStack.pop();
                ArrayList<BasePresenter> list = pageHandlers.get(popKey);
                if (list != null) {
                    for (BasePresenter baseHandler : list) {
                        baseHandler.onStop();

                        baseHandler.onDestroy();
                    }
                }
            }
            pageInstances.clear();
            pageHandlers.clear();
            pageBundles.clear();
            pageRequestCodes.clear();
        }
        // Integer.MIN_VALUE is the sentinel for no request code, so pushPage stores none and going
        // back from this page delivers no result.
        openPage(pageKey, bundle, Integer.MIN_VALUE);
    }

    private void loadFirstPageKey() {
        // If arguments is null, getString throws and the exception is swallowed, keeping the
        // default. A missing extra yields null, and the check below restores the login page key.
        try {
            String keyTmp = arguments.getString("qihoo_account_first_page");
            firstPageKey = keyTmp;
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(firstPageKey)) {
            firstPageKey = "qihoo_account_login_view";
        }
    }

    private void applyLanguage() {
        // Falls back to zh_CN when the resource lookup throws.
        String lang = "zh_CN";
        try {
            lang = ResourceUtils.getString(this, R.string.quc_lang);
        } catch (Exception ignored) {
        }
        AppConfig.setLanguage(lang);
    }

    /**
     * 创建全局的FrameLayout
     *
     * @see Activity#onCreate
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableAutofill();

        // Order matters here. Extras are read and handed to the subclass first, and the inflater
        // factory is installed before any page inflates. initPages must fill pageClasses before
        // showPage, and the container must exist before the first page is added to it.
        arguments = getIntent().getExtras();
        onHandleArguments(arguments);
        applyLanguage();
        LayoutInflater _inflater = LayoutInflater.from(this);
        LayoutInflater.Factory factory = _inflater.getFactory();
        _inflater.setFactory(createInflaterFactory(factory));
        initPages();
        initState();
        container = createContainer();
        initContentView();
        loadFirstPageKey();
        // A tag of true clears any state before opening the first page, so it is pushed as index 0
        // and marked first.
        showPage(firstPageKey, arguments, true);
    }

    /**
     * Hook run with the raw extras, possibly null, before language, pages and state are set up.
     */
    protected void onHandleArguments(Bundle arguments) {
    }

    /**
     * 初始化页面，放在 initState() 方法之前
     */
    protected abstract void initPages();

    protected abstract Class<? extends HeaderView> getLoadingDialogClass();

    protected abstract Class<? extends SelectorDialogView> getErrorDialogClass();

    protected abstract PageJumper createJumper();

    protected abstract Class<? extends PopupView> getPromptDialogClass();

    protected InputValidator createCallbackHolder() {
        // Default returns null, which is what MessageHelper receives as its interceptor.
        return null;
    }

    protected abstract Class<? extends SelectorDialogView> getMessageDialogClass();

    /**
     * 创建 View 的集合
     *
     * @return FrameLayout
     */
    protected FrameLayout createContainer() {
        return new FrameLayout(this);
    }

    /**
     * Called whenever currentView changes, including for the first page, which is shown without
     * animation.
     */
    protected void onPageChanged() {

    }

    /**
     * Called only after an animated transition ends, never for the first page.
     */
    protected void onPageShown() {

    }

    /**
     * Called before an animated transition starts, while currentView still holds the outgoing
     * view.
     */
    protected void onPageHiding() {

    }

    /**
     * 在 Activity 退出时调用，子类需要自行决定是否有必要重写该方法
     */
    protected void onFinishing() {

    }

    /**
     * 初始化内容 View
     */
    @SuppressWarnings("deprecation")
    protected void initContentView() {
        FrameLayout.LayoutParams vgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(container, vgParams);
    }

    private void disableAutofill() {
        // Runs only on API 26 and above and sets the decor view's autofill importance through
        // reflection; any failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                View decorView = getWindow().getDecorView();
                Method method = View.class.getDeclaredMethod("setImportantForAutofill", int.class);
                method.setAccessible(true);
                method.invoke(decorView, /*IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS*/0x8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param pageKey view key
     */
    @SuppressWarnings({"unchecked"})
    protected void registerPage(String pageKey, Class<? extends BasePage> pageCls) {
        // A later registration with the same key replaces the earlier class.
        pageClasses.put(pageKey, pageCls);
    }

    /**
     * 创建LayoutInflater.Factory
     *
     * @param wrapped 原始的LayoutInflater.Factory
     * @return 包装过的的LayoutInflater.Factory
     * @see LayoutInflater#setFactory(Factory)
     */
    protected ViewFactoryWrapper createInflaterFactory(LayoutInflater.Factory wrapped) {
        // Default wraps the inflater's existing factory, so subclasses can intercept view creation
        // while keeping it.
        return new ViewFactoryWrapper(wrapped);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Same teardown as showPage with tag true: every page's presenters are stopped and
        // destroyed from the top down. Then the maps are cleared and the default country is saved.
        while (!pageStack.isEmpty()) {
            String popKey = pageStack.pop();
            ArrayList<BasePresenter> list = pageHandlers.get(popKey);
            if (list != null) {
                for (BasePresenter baseHandler : list) {
                    baseHandler.onStop();
                    baseHandler.onDestroy();
                }
            }
        }
        pageInstances.clear();
        pageHandlers.clear();
        pageBundles.clear();
        pageRequestCodes.clear();
        CountryPrefs.saveDefaultCountry(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes carry a page slot in the upper 16 bits, stored plus one so that zero means
        // none. For 0x20005, pageIndex is 2, decremented to 1, and handler 1 gets onActivityResult
        // with code 5 from the lower bits.
        int pageIndex = (requestCode >> 16);
        if (pageIndex != 0) {
            pageIndex -= 1;
            BasePresenter basePresenter = activityResultHandlers.get(pageIndex);
            activityResultHandlers.remove(pageIndex);

            // The handler entry is removed before the null check, so it is used at most once; a
            // result without data is dropped.
            if (basePresenter == null) {
                return;
            }


            if (data != null) {
                basePresenter.onActivityResult(requestCode & 0xffff,
                        resultCode, data);
            }
        } else {
            // Codes without a page slot go to AuthApi and the default handler, but only when data
            // is present.
            if (data != null) {
                AuthApi.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void onPause() {

        // Any loading dialog shown through DialogManager is dismissed whenever the activity
        // pauses.
        DialogManager.getInstance().dismissDialog(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //处理屏幕方向变化
        ConfigCache.getInstance().clear();
        // Clears cached config and re-reads the language, since the new configuration may resolve
        // quc_lang to a different resource.
        applyLanguage();
    }

    @Override
    public void onBackPressed() {
        // peek on an empty stack throws EmptyStackException, which leaves pageKey null and falls
        // through to goBack.
        String pageKey = null;
        try {
            pageKey = pageStack.peek();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(pageKey)) {

            BasePage basePage = pageInstances.get(pageKey);


            // The flag is read before the page's own onBackPressed runs. When it is false, the
            // page alone handles back, and neither presenters nor goBack are consulted.
            boolean state = basePage.getBackPressState();
            basePage.onBackPressed();
            if (!state) {
                return;
            }

            // Presenters are asked in annotation order, and the first to return true consumes the
            // key; otherwise the page is popped via goBack.
            ArrayList<BasePresenter> tmpHandlers = pageHandlers.get(pageKey);
            if (tmpHandlers != null) {
                for (BasePresenter baseHandler : tmpHandlers) {

                    if (baseHandler.onBackPress()) {
                        return;
                    }
                }
            }
        }

        goBack();

    }

    /**
     * 返回容器
     *
     * @return FrameLayout
     */
    public FrameLayout getContainer() {
        return container;
    }

    private void dismissDialogView() {
        if (container == null) {
            return;
        }

        // With no tracked view, it just adopts the topmost child. Otherwise the overlay fades its
        // background and plays dialog_exit on its dialog child. Only when that animation ends is
        // the overlay removed and the view beneath adopted as currentView.
        if (currentView == null) {

            int count = container.getChildCount();
            // Math.max keeps the index at 0 for an empty container, where getChildAt returns null.
            int lastIndex = Math.max(0, count - 1);
            currentView = container.getChildAt(lastIndex);
            onPageChanged();
            return;
        }
        onPageHiding();
        Animation anim1 = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);// 渐变

        if (currentView.findViewWithTag("background") != null) {
            currentView.findViewWithTag("background").startAnimation(anim1);
        }
        anim1 = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);// 缩放

        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        container.removeView(currentView);

                        int count = container.getChildCount();
                        int lastIndex = Math.max(0, count - 1);

                        // The overlay is gone by now, so the last remaining child is the page that
                        // was under it.
                        currentView = container.getChildAt(lastIndex);
                        onPageChanged();
                    }

                });

                onPageShown();

            }
        });

        // The listener is attached to the dialog_exit animation, so the overlay is removed only
        // when it contains a view tagged "dialog".
        if (currentView.findViewWithTag("dialog") != null) {

            currentView.findViewWithTag("dialog").startAnimation(anim1);
        }
    }

    /**
     * 加载dialog
     *
     * @param rightDialog
     */
    private void showDialogView(final View rightDialog) {

        // The page beneath is left in the container, unlike in slide transitions, so
        // dismissDialogView can later reveal it by taking the last child.
        if (currentView == null) {
            currentView = rightDialog;
            onPageChanged();
            return;
        }
        onPageHiding();

        Animation anim1 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        if (rightDialog.findViewWithTag("background") != null) {

            rightDialog.findViewWithTag("background").startAnimation(anim1);
        }
        anim1 = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);

        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();

                // currentView switches to the overlay only when dialog_enter ends; without a child
                // tagged "dialog", no animation runs and it keeps pointing at the covered page.
                currentView = rightDialog;
                onPageChanged();
                onPageShown();
            }
        });

        if (rightDialog.findViewWithTag("dialog") != null) {

            rightDialog.findViewWithTag("dialog").startAnimation(anim1);
        }
    }

    /**
     * 从右向左加载view，如果是第一次加载，则直接加载
     *
     * @param rightView
     */
    private void slideViewFromRight(final View rightView) {

        // The caller has already added rightView to the container. The outgoing view slides left
        // while the new one enters, and the old view is removed and currentView replaced only when
        // the incoming animation ends.
        if (currentView == null) {

            currentView = rightView;
            onPageChanged();
            return;
        }
        onPageHiding();

        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                container.removeView(currentView);

                currentView = rightView;
                onPageChanged();
                onPageShown();
            }
        });
        rightView.startAnimation(inAnim);
        currentView.startAnimation(outAnim);
    }

    /**
     * 从左向右加载view，如果是第一次加载，则直接加载
     *
     * @param leftView
     */
    private void slideViewFromLeft(final View leftView) {
        // Mirror of slideViewFromRight for going back: the re-inflated page enters from the left,
        // and the current view leaves to the right and is then removed.
        if (currentView == null) {
            currentView = leftView;
            onPageChanged();
            return;
        }
        onPageHiding();

        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                currentView.clearAnimation();
                container.removeView(currentView);
                currentView = leftView;
                onPageChanged();
                onPageShown();
            }
        });
        leftView.startAnimation(inAnim);
        currentView.startAnimation(outAnim);
    }

    private void pushPage(BasePage page, int requestCode) {
        String mapKey = page.generateCurrentKey();
        pageInstances.put(mapKey, page);
        pageStack.add(mapKey);
        // Keeps the MIN_VALUE sentinel out of pageRequestCodes, so popPage later returns null for
        // such pages.
        if (requestCode != Integer.MIN_VALUE) {
            pageRequestCodes.put(mapKey, requestCode);
        }
    }

    private Integer popPage() {
        // Stack.pop throws EmptyStackException on an empty stack, so callers check the size first.
        // All presenters are stopped in one pass before any is destroyed, then every map entry for
        // the key is dropped.
        String popKey = pageStack.pop();
        ArrayList<BasePresenter> list = pageHandlers.get(popKey);
        if (list != null) {
            for (BasePresenter baseHandler : list) {
                baseHandler.onStop();
            }
        }

        if (list != null) {
            for (BasePresenter baseHandler : list) {
                baseHandler.onDestroy();
            }
        }

        pageInstances.remove(popKey);
        pageBundles.remove(popKey);
        pageHandlers.remove(popKey);
        Integer requestCode = pageRequestCodes.get(popKey);
        pageRequestCodes.remove(popKey);

        // Null when the page was opened without a request code.
        return requestCode;
    }

    private void stopTopPage() {
        // Only onStop is called; the covered page stays on the stack, and goBackWithResult resumes
        // its presenters later.
        if (!pageStack.isEmpty()) {
            String pageKey = pageStack.peek();
            ArrayList<BasePresenter> list = pageHandlers.get(pageKey);
            if (list != null) {
                for (BasePresenter baseHandler : list) {
                    baseHandler.onStop();
                }
            }
        }
    }

    private void resumePageHandlers(BasePage page, Bundle bundle) {
        // Each presenter gets onCreate with the merged bundle and then onResume, in annotation
        // order.
        ArrayList<BasePresenter> handlers = pageHandlers.get(page.generateCurrentKey());
        if (handlers != null) {
            for (BasePresenter basePresenter : handlers) {
                basePresenter.onCreate(bundle);
                basePresenter.onResume();
            }
        }
    }

    private BasePage getOrCreatePage(String pageKey, int pageIndex) {

        // 根据 key 获取 value
        BasePage appViewPager = pageInstances.get(pageKey + pageIndex);
        // Checks the instance map first. When nothing is found, the class registered for pageKey
        // is instantiated through its no-argument constructor, wired to the jumper, this activity,
        // its key and its stack index, and then given its presenters.
        if (appViewPager == null) {
            Class<? extends BasePage> clz = pageClasses.get(pageKey);
            if (clz != null) {
                try {
                    // 反射机制（延迟加载）
                    appViewPager = clz.newInstance();
                    appViewPager.setJump(jumper);
                    appViewPager.setActivity(this);
                    appViewPager.mKey = pageKey;
                    appViewPager.mIndex = pageIndex;
                    // 初始化BasePresenter
                    initPageHandlers(appViewPager);
                } catch (Exception e) {
                    // Any reflection failure, including one from a presenter constructor in
                    // initPageHandlers, is rethrown as IllegalArgumentException naming the page
                    // class.
                    throw new IllegalArgumentException("can not instance of " + clz.getName());
                }
            } else {
                throw new IllegalArgumentException("Not exist page with key:" + pageKey
                        + ", you must add it in method initAllPages().");
            }
        }
        return appViewPager;
    }

    private Bundle mergeArguments(Bundle bundle) {
        // Activity extras are put after the caller's bundle, so they win on duplicate keys. If the
        // bundle has qihoo_account_be_cover false but the extras have it true, the merged value is
        // true. Either input may be null, and the result is always a new Bundle.
        Bundle merged = new Bundle();
        if (bundle != null) {
            merged.putAll(bundle);
        }
        if (arguments != null) {
            merged.putAll(arguments);
        }
        return merged;
    }

    /**
     * 初始化拦截器（监听器）
     *
     * @param page
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    private void initPageHandlers(BasePage page) throws IllegalAccessException, InstantiationException {
        // An existing list for this key is cleared and reused, otherwise a new one is stored. With
        // no @PageHandlers annotation the list stays empty.
        String key = page.generateCurrentKey();
        ArrayList<BasePresenter> list = pageHandlers.get(page.generateCurrentKey());
        if (list == null) {
            list = new ArrayList<BasePresenter>();
        }
        list.clear();
        pageHandlers.put(key, list);
        // 注解 @PageHandlers()，
        PageHandlers annotation = page.getClass().getAnnotation(PageHandlers.class);
        if (annotation != null) {
            Class<? extends BasePresenter>[] values = annotation.value();
            if (values != null) {
                for (Class<? extends BasePresenter> presenterClass : values) {
                    // Each presenter is built through its no-argument constructor and bound to
                    // this activity, to the page as its view, and to the shared jumper.
                    BasePresenter instance = presenterClass.newInstance();
                    instance.setActivity(this);
                    instance.setView(page);
                    instance.setJumpManager(jumper);
                    list.add(instance);
                }
            }
        }
    }

    /**
     * 打开页面
     *
     * @param pageKey
     * @param bundle
     * @param requestCode
     */
    public void openPage(String pageKey, Bundle bundle, int requestCode) {
        // 处理键盘
        KeyboardUtils.hideKeyboard(this);
        // The stack size becomes the new page's index, e.g. 0 for the first page and 2 when two
        // pages are below it.
        BasePage child = getOrCreatePage(pageKey, pageStack.size());

        if (pageStack.isEmpty()) {
            child.setFirstPage(true);
        } else {
            child.setFirstPage(false);
        }

        // 整合参数
        Bundle merged = mergeArguments(bundle);
        // 是否是全屏页面
        child.setFullScreen(merged.getBoolean("qihoo_account_is_full_page", true));
        // 创建view
        View childView = decorateView(child.onCreateView(inflater, container, merged));
        // The caller's own bundle, not the merged one, is kept for re-inflation on back and for
        // the be_cover checks.
        pageBundles.put(child.generateCurrentKey(), bundle);

        // 是否覆盖，默认覆盖
        boolean beCover = merged.getBoolean("qihoo_account_be_cover", true);
        // When onCreateView yields null, nothing is added, resumed or pushed.
        if (childView != null) {
            // 全屏显示
            if (beCover) {
                // 停止最顶部页面的 Presenter
                stopTopPage();
                // The new view is added on top before the transition, so both views are in the
                // container while they animate.
                container.addView(childView);
                slideViewFromRight(childView);
            } else {
                // 对当前页面置灰，展示弹窗
                container.addView(childView);
                // The covered page is neither stopped nor removed, so it stays beneath the
                // overlay.
                showDialogView(childView);
            }
            // Presenters are resumed before pushPage, so the stack top still refers to the
            // previous page during their onCreate and onResume.
            resumePageHandlers(child, merged);
            pushPage(child, requestCode);
        }
    }

    /**
     * @param goBackRequest
     * @param resultData
     */
    public void goBackWithResult(int goBackRequest, Intent resultData) {
        KeyboardUtils.hideKeyboard(this);

        // With one page or none left, going back finishes the activity with the given result
        // instead.
        if (pageStack != null && pageStack.size() > 1) {
            boolean isNewCover = true;

            // isOldCover is the leaving page's be_cover flag and isNewCover the revealed
            // page's. Both default to true when no bundle was stored.
            boolean isOldCover = true;
            if (pageBundles.get(pageStack.peek()) != null) {
                isOldCover = pageBundles.get(pageStack.peek()).getBoolean("qihoo_account_be_cover", true);
            }
            // popPage drops the leaving page's bundle, which is why isOldCover was read first;
            // after it, the peeked key is the revealed page.
            Integer lastRequestCode = popPage();
            if (pageBundles.get(pageStack.peek()) != null) {
                isNewCover = pageBundles.get(pageStack.peek()).getBoolean("qihoo_account_be_cover", true);
            }

            String key = "";
            // A full page leaving onto a full page: the revealed page's view was removed when it
            // was covered, so it is re-inflated from its stored bundle and slid in from the left.
            if (isOldCover && isNewCover) {
                key = pageStack.peek();
                BasePage page = pageInstances.get(key);
                View childView = decorateView(page.onCreateView(inflater, container, pageBundles.get(key)));
                container.addView(childView);
                slideViewFromLeft(childView);
            } else if (isOldCover && !isNewCover) {
                // A full page leaving onto an overlay: the overlay is popped as well, with its
                // request code discarded, and the page under it is re-inflated.
                popPage();
                key = pageStack.peek();
                BasePage page = pageInstances.get(key);
                View childView = decorateView(page.onCreateView(inflater, container, pageBundles.get(key)));
                container.addView(childView);
                slideViewFromLeft(childView);
            } else if (!isOldCover) {
                // An overlay leaving: the page beneath is still in the container, so only the
                // overlay's exit animation runs.
                key = pageStack.peek();
                dismissDialogView();
            }

            // The revealed page's presenters are resumed and sent the result.
            ArrayList<BasePresenter> presenters = pageHandlers.get(key);

            // goBackRequest serves as the result code. A page opened with request code 7 that
            // returns RESULT_OK gives each presenter onActivityResult(7, RESULT_OK, data).
            if (presenters != null) {
                for (BasePresenter basePresenter : presenters) {
                    basePresenter.onResume();
                    if (lastRequestCode != null) {
                        basePresenter.onActivityResult(lastRequestCode, goBackRequest, resultData);
                    }
                }
            }

            if (lastRequestCode != null) {
                // The same values also go through this activity's onActivityResult, which routes
                // them by their upper 16 bits.
                onActivityResult(lastRequestCode, goBackRequest, resultData);
            }
        } else {
            finishWithResult(goBackRequest, resultData);
        }
    }

    /**
     * 返回
     */
    public void goBack() {
        // Back without data is reported as RESULT_CANCELED.
        goBackWithResult(Activity.RESULT_CANCELED, null);
    }

    /**
     * 退出
     *
     * @param goBackRequest
     * @param resultData
     */
    public void finishWithResult(int goBackRequest, Intent resultData) {
        // setResult runs before finish so the caller receives the code; onFinishing runs after
        // finish has been requested.
        setResult(goBackRequest, resultData);
        finish();
        onFinishing();
    }

    public void finishActivity() {
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    /**
     * 正常退出
     *
     * @param jsonObject
     */
    public void finishWithData(ResultData jsonObject) {
        Intent intent = new Intent();
        // Unlike finishWithResult, this path does not call onFinishing.
        intent.putExtra("data", jsonObject.getData());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void finish() {
        // AuthApi is finished on every finish path, including finishWithData and finishWithValue.
        AuthApi.get(getApplicationContext()).finish();
        super.finish();
    }

    public void finishWithValue(ResultData jsonObject) {
        Intent intent = new Intent();
        // Same steps as finishWithData.
        intent.putExtra("data", jsonObject.getData());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 页面装饰，可用于添加弹框,需要子类重新否则返回参数custom
     *
     * @param custom custom
     * @return
     */
    protected View decorateView(View custom) {

        // Default returns the page view unchanged; both openPage and goBackWithResult pass views
        // through here.
        return custom;
    }


}
