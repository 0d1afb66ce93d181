/*
 * Defers a fragment's page load until the fragment is both created and visible, and loads at most
 * once per view. setUserVisibleHint records visibility and calls lazyLoad or onInvisible. lazyLoad
 * refreshes the cache mode on every visible call but calls loadData only while firstLoad is set,
 * and onDestroyView destroys the WebView and sets firstLoad again so that a recreated view loads.
 */
package com.cn21.welfare.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cn21.welfare.util.AppUtils;

public abstract class LazyFragment extends BaseFragment {

    protected boolean userVisible;
    protected boolean created = false;
    protected boolean firstLoad = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        firstLoad = true;
    }

    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            lazyLoad();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void lazyLoad() {
        if (created) {
            AppUtils.applyCachePolicy(context, webView);
        }

        // firstLoad is cleared before loadData so that later visibility changes do not reload the
        // page.
        if (created && firstLoad) {
            firstLoad = false;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        firstLoad = true;
    }

    protected abstract void loadData();

    // 不可见时调用，子类可按需重写
    protected void onInvisible() {
    }

}
