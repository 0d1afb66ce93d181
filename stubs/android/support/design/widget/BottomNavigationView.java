/*
 * Imitates the bottom tab bar as a row of TextViews built from the menu.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the design library's BottomNavigationView, which no registry here serves: a row of
 * tabs, one for each item of its menu; a tapped tab tells the listener which item was chosen and,
 * when the listener takes it, shows that item as the checked one.
 */
public class BottomNavigationView extends LinearLayout {
    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
    }

    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView tab = new TextView(getContext());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedItemId(item.getItemId());
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        menu.getItem(0).setChecked(true);
        showChecked();
    }

    public Menu getMenu() {
        return menu;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (listener == null || listener.onNavigationItemSelected(item)) {
            item.setChecked(true);
            showChecked();
        }
    }

    /**
     * The tab colours are fixed here, unlike the design library, which takes them from
     * itemTextColor or the theme.
     */
    private void showChecked() {
        for (int i = 0; i < menu.size(); i++) {
            ((TextView) getChildAt(i)).setTextColor(Color.parseColor(menu.getItem(i).isChecked() ? "#b35900" : "#666666"));
        }
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(@NonNull MenuItem item);
    }
}
