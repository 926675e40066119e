/*
 * Callback for a long press on a list row and its item.
 */
package br.com.talviro.appwash.extras;

import android.view.View;

public interface RecyclerViewOnLongClickListenerHack {
    void onLongPressClickListener(View view, Object object, int position);
}
