/*
 * DialogFragment base that is configured through chained setters before show. The setters store
 * the layout, size, dim and style; onCreateView inflates the layout, and onStart applies the size
 * and dim to the dialog window.
 */
package com.cn21.welfare.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以布局创建的对话框，宽高以dp为单位
 */
public abstract class BaseNiceDialog extends DialogFragment {
    private int layoutId;
    private int width;
    private int height;
    private float dimAmount = 0.5f;

    public BaseNiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * The dialog always has no title; the argument is only the theme resource.
     */
    public BaseNiceDialog setStyle(int style) {
        setStyle(DialogFragment.STYLE_NO_TITLE, style);
        return this;
    }

    public BaseNiceDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseNiceDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseNiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId must be set before show, because left at 0 the inflate throws
        // Resources.NotFoundException.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            float density = getResources().getDisplayMetrics().density;
            WindowManager.LayoutParams params = window.getAttributes();
            // Converts dp to px with rounding: width 300 at density 3 gives 900.5, which is cast
            // to 900. A size that was never set stays 0 and is applied as 0 px.
            params.width = (int) (width * density + 0.5f);
            params.height = (int) (height * density + 0.5f);
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
    }
}
