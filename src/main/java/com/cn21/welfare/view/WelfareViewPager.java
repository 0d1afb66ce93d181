/*
 * ViewPager that has only the layout-inflation constructor and adds no behaviour to the base
 * pager.
 */
package com.cn21.welfare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class WelfareViewPager extends ViewPager {

    public WelfareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
