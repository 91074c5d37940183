/*
 * Makes the pager treat any TouchListView under the touch as scrollable, so horizontal drags over
 * it stay with that view instead of turning pages.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class GmdViewPager extends ViewPager {
    public GmdViewPager(Context context) {
        super(context);
    }

    private GmdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchListView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
