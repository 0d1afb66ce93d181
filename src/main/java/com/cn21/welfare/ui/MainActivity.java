/*
 * Main screen that shows five web page fragments in a pager and keeps the pager in step with a
 * bottom navigation bar. Each fragment gets its page URL, by index, from AppConstants.pageUrls as
 * its "url" argument. Tab taps move the pager, page changes select the tab, and back is offered to
 * the current fragment first. On first start a permission dialog is shown, and confirming it
 * creates the device identifier.
 */
package com.cn21.welfare.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cn21.welfare.R;
import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.ui.fragment.BaseFragment;
import com.cn21.welfare.ui.fragment.CanteenFragment;
import com.cn21.welfare.ui.fragment.MainFragment;
import com.cn21.welfare.ui.fragment.MeFragment;
import com.cn21.welfare.ui.fragment.PayFragment;
import com.cn21.welfare.ui.fragment.SortFragment;
import com.cn21.welfare.util.AppPreferences;
import com.cn21.welfare.util.AppUtils;
import com.cn21.welfare.view.WelfareViewPager;

public class MainActivity extends BaseActivity {

    public BottomNavigationView navigation;
    public WelfareViewPager viewPager;

    //首页、食堂、商城、购物车、我的，与AppConstants.pageUrls顺序一致
    private final BaseFragment[] fragments = new BaseFragment[]{
            new MainFragment(), new CanteenFragment(), new SortFragment(), new PayFragment(), new MeFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        viewPager = findViewById(R.id.viewPager);
        navigation.inflateMenu(R.menu.navigation);

        // Arguments are set before the adapter can create any fragment's view; pageUrls needs at
        // least five entries or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fragments.length; i++) {
            Bundle args = new Bundle();
            args.putString("url", AppConstants.pageUrls[i]);
            fragments[i].setArguments(args);
        }
        // The adapter hands back the same five instances each time, so a fragment keeps its page
        // state while other tabs are shown.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the item fires the navigation listener below, which sets the pager to
                // the position it already shows.
                navigation.setSelectedItemId(navigation.getMenu().getItem(position).getItemId());
            }
        });
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Menu menu = navigation.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    // The index comes from identity with a menu item, so menu order must match
                    // fragment order: item i maps to page i.
                    if (menu.getItem(i) == item) {
                        viewPager.setCurrentItem(i, false);
                    }
                }
                // Returning true lets the tapped item show as selected.
                return true;
            }
        });

        //首次启动时展示权限说明，确认后生成设备标识
        if (!AppPreferences.getDefaultPrefs(this).getBoolean("permissionDialogDispay", false)) {
            AppUtils.showPermissionDialog(this, new AppUtils.PermissionDialogListener() {
                @Override
                public void onConfirm(View view, Dialog dialog) {
                    AppUtils.initDeviceImei(MainActivity.this);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The current pager position picks the fragment, so back first moves back within that
        // tab's page.
        BaseFragment fragment = fragments[viewPager.getCurrentItem()];
        if (fragment.canGoBack()) {
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
