/*
 * Subclasses the Material app bar scrolling behavior without changing anything.
 */
package br.com.talviro.appwash.view.bottomsheet;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
}
