// Stand-in for the InfiniteCycleViewPager library: a ViewPager over the adapter's own pages that
// scales each page between the given minimum and maximum scale by its distance from the centre.
// The scroll duration and the offsets are kept but not animated.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HorizontalInfiniteCycleViewPager extends ViewPager {
    private int scrollDuration;
    private boolean mediumScaled;
    private float minPageScale = 1;
    private float maxPageScale = 1;
    private float minPageScaleOffset;
    private float centerPageScaleOffset;

    public HorizontalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, (page, position) -> {
            float distance = Math.min(1, Math.abs(position));
            float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
    }

    /** The position in the adapter's list of the page in the centre. */
    public int getRealItem() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        return count == 0 ? 0 : getCurrentItem() % count;
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public void setMediumScaled(boolean mediumScaled) {
        this.mediumScaled = mediumScaled;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        this.minPageScaleOffset = minPageScaleOffset;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        this.centerPageScaleOffset = centerPageScaleOffset;
    }
}
