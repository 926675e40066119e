/*
 * Extends Material's BottomSheetBehavior only to give the half-expanded state an anchor-point name
 * and to fetch this subclass from a view's CoordinatorLayout params.
 */
package br.com.talviro.appwash.view.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Material's bottom sheet with an anchor point between collapsed and expanded: the half-expanded
 * state.
 */
public class BottomSheetBehaviorUberLike<V extends View> extends BottomSheetBehavior<V> {

    /**
     * An alias, so setState(STATE_ANCHOR_POINT) and state callbacks use the library's own
     * half-expanded value.
     */
    public static final int STATE_ANCHOR_POINT = STATE_HALF_EXPANDED;

    /**
     * CoordinatorLayout uses this constructor to build the behavior when a layout names the class
     * in app:layout_behavior.
     */
    public BottomSheetBehaviorUberLike(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behaviour that the view's layout declares (app:layout_behavior).
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorUberLike<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Rejects views outside a CoordinatorLayout or views with another behavior, so the
        // unchecked cast below cannot fail.
        if (!(params instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof BottomSheetBehaviorUberLike)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehaviorUberLike");
        }
        return (BottomSheetBehaviorUberLike<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
    }
}
