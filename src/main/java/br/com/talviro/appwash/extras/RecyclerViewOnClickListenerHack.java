/*
 * Callbacks for a tap on a list row, with or without that row's item.
 */
package br.com.talviro.appwash.extras;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {
    void onClickListener(View view, Object object, int position);

    void onClickListener(View view, int position);
}
