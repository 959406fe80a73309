/*
 * Layout that implements the pager page-change callback with an empty handler; both constructors
 * pass through to the three-argument LinearLayout constructor.
 */
package com.zalvilix.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CommonBannerView extends LinearLayout implements MyPagerAdapter.ViewPagerChangeCallback {

    public CommonBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onPageChange2(int position) {

    }
}
