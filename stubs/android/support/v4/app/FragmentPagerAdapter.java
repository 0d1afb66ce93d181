package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter, which no registry here serves: adds a
 * page's fragment to the pager the first time it is shown and keeps it, shows one page at a time,
 * and moves the user-visible hint to the shown page as the real adapter does.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private Fragment currentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public void setPrimaryItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = (Fragment) fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = getItem(position);
            fragment.setUserVisibleHint(false);
            transaction.add(container.getId(), fragment, tag);
        } else {
            transaction.show(fragment);
        }
        if (currentPrimaryItem != null) {
            currentPrimaryItem.setUserVisibleHint(false);
            // The previous page is hidden here, whereas the support library's adapter leaves it
            // attached and only moves the hint.
            transaction.hide(currentPrimaryItem);
        }
        fragment.setUserVisibleHint(true);
        currentPrimaryItem = fragment;
        transaction.commitNowAllowingStateLoss();
    }
}
