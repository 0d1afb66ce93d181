/*
 * Abstract base for the app's page fragments: onAttach keeps the hosting Context and onCreate
 * reads the page address from the "url" argument, both in protected fields that subclasses use.
 * The webView and errorView fields are left for subclasses to set in onCreateView, and canGoBack
 * and goBack are declared for them to send back navigation into the page's history.
 */
package com.cn21.welfare.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cn21.welfare.lib.okjsbridge.DWebView;

public abstract class BaseFragment extends Fragment {
    protected DWebView webView;
    protected RelativeLayout errorView;
    protected Context context;
    protected String url;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments bundle, or no "url" entry in it, url stays null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);


    }

    public abstract boolean canGoBack();

    public abstract void goBack();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
