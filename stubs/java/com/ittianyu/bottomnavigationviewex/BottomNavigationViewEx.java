/*
 * Stand-in for BottomNavigationViewEx (com.github.ittianyu), which no reachable registry serves: the
 * design library's BottomNavigationView with its shifting and label animation switchable, reached
 * through the private fields of design 27.0.2, and items selectable by position.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {
    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Off: the checked item's label keeps the size of the others, its icon stays, no transition. */
    public void enableAnimation(boolean enable) {
        Resources res = getResources();
        float small = res.getDimension(android.support.design.R.dimen.design_bottom_navigation_text_size);
        float large = enable ? res.getDimension(android.support.design.R.dimen.design_bottom_navigation_active_text_size) : small;
        for (BottomNavigationItemView item : getItems()) {
            ((TextView) get(BottomNavigationItemView.class, item, "mLargeLabel")).setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
            set(BottomNavigationItemView.class, item, "mShiftAmount", (int) (small - large));
            set(BottomNavigationItemView.class, item, "mScaleUpFactor", large / small);
            set(BottomNavigationItemView.class, item, "mScaleDownFactor", small / large);
        }
        long duration = (Long) get(BottomNavigationMenuView.class, null, "ACTIVE_ANIMATION_DURATION_MS");
        ((TransitionSet) get(BottomNavigationMenuView.class, getMenuView(), "mSet")).setDuration(enable ? duration : 0);
        getMenuView().updateMenuView();
    }

    /** On: the checked item is wider than the others. */
    public void enableShiftingMode(boolean enable) {
        set(BottomNavigationMenuView.class, getMenuView(), "mShiftingMode", enable);
        getMenuView().updateMenuView();
        getMenuView().requestLayout();
    }

    /** On: only the checked item shows its label. */
    public void enableItemShiftingMode(boolean enable) {
        for (BottomNavigationItemView item : getItems()) item.setShiftingMode(enable);
        getMenuView().updateMenuView();
    }

    /** Selects the item at index as a tap does, telling the listener. */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    private BottomNavigationMenuView getMenuView() {
        return (BottomNavigationMenuView) get(BottomNavigationView.class, this, "mMenuView");
    }

    private BottomNavigationItemView[] getItems() {
        BottomNavigationItemView[] items = (BottomNavigationItemView[]) get(BottomNavigationMenuView.class, getMenuView(), "mButtons");
        return items == null ? new BottomNavigationItemView[0] : items;
    }

    private static Object get(Class<?> type, Object owner, String name) {
        try {
            return field(type, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            field(type, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
