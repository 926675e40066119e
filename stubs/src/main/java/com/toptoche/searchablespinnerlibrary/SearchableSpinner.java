// Stand-in for the SearchableSpinner library: a Spinner whose picker is a dialog with the given
// title and button text, listing the adapter's items under a search box that filters them.
// Picking an item selects it, so the OnItemSelectedListener hears it.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton = "OK";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    @Override
    public boolean performClick() {
        EditText search = new EditText(getContext());
        search.setHint("Buscar");
        ListView list = new ListView(getContext());
        List<Integer> shown = new ArrayList<>();
        ArrayAdapter<String> labels = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(labels);
        filter("", shown, labels);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton, null)
                .show();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), shown, labels);
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shown.get(position));
            dialog.dismiss();
        });
        return true;
    }

    /** Lists the adapter items containing the query (any case), remembering their positions. */
    private void filter(String query, List<Integer> shown, ArrayAdapter<String> labels) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        labels.clear();
        for (int i = 0; i < getCount(); i++) {
            String label = String.valueOf(getItemAtPosition(i));
            // The query is matched anywhere in the label here; the library filters through
            // ArrayAdapter's filter, which matches only at the start of the label or of one of its
            // words.
            if (label.toLowerCase(Locale.ROOT).contains(wanted)) {
                shown.add(i);
                labels.add(label);
            }
        }
    }
}
