/*
 * Lists subscription plans in a RecyclerView, picking one of two row layouts from each plan's type
 * and passing clicks and long presses to listeners set from outside. getItemViewType returns the
 * plan's own type, so onCreateViewHolder inflates the blue layout for type 2 and the default
 * layout for any other value. prepare fills the name, the description and a price built by
 * setSpannedbleText, which gives the currency sign and the amount different text sizes. The holder
 * looks up its plan by adapter position when clicked, so listeners get the plan at the row's
 * current position.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.extras.MoneyTextWatcher;
import br.com.talviro.appwash.extras.RecyclerViewOnClickListenerHack;
import br.com.talviro.appwash.extras.RecyclerViewOnLongClickListenerHack;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Plan;

import java.util.ArrayList;
import java.util.List;

public class RecycleTypePlans extends RecyclerView.Adapter<RecycleTypePlans.ViewHolder> {

    private RecyclerViewOnClickListenerHack recyclerViewOnClickListenerHack;
    private RecyclerViewOnLongClickListenerHack recyclerViewOnLongClickListenerHack;
    /**
     * Constructors that take a list keep that list object, so addData and refresh(List) change the
     * caller's list too.
     */
    private List<Plan> itens = new ArrayList<>();
    private String type;
    private Context context;
    private LayoutInflater inflater;
    boolean view;

    public RecycleTypePlans(Context context, boolean view) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
    }

    public RecycleTypePlans(Context context, List<Plan> itens, boolean view) {
        this.context = context;
        this.itens = itens;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
    }

    /**
     * This constructor leaves view false and gets the inflater through LayoutInflater.from.
     */
    public RecycleTypePlans(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        recyclerViewOnClickListenerHack = r;
    }

    public void setRecyclerViewOnLongClickListenerHack(RecyclerViewOnLongClickListenerHack r) {
        recyclerViewOnLongClickListenerHack = r;
    }

    @Override
    public int getItemViewType(int i) {
        // Any int from the plan becomes the view type; only 2 is handled differently in
        // onCreateViewHolder.
        return itens.get(i).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // plans of type 2 use the blue layout
        if (i == 2) {
            View v = inflater.inflate(R.layout.adapter_type_plans_blue, viewGroup, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
        View v = inflater.inflate(R.layout.adapter_type_plans, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int i) {

        Plan item = itens.get(i);
        prepare(vh, item, i);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener    {
        private LinearLayout linearLayout;
        private TextView name;
        private TextView description, value;

        public ViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            name = view.findViewById(R.id.name);
            description = view.findViewById(R.id.description);
            value = view.findViewById(R.id.value);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or its data
            // change is not yet laid out. The check keeps itens.get away from that index.
            if (recyclerViewOnClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewOnClickListenerHack.onClickListener(view, itens.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (recyclerViewOnLongClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                recyclerViewOnLongClickListenerHack.onLongPressClickListener(view, itens.get(getAdapterPosition()), getAdapterPosition());
            // Returning true marks the long press as handled, so no click follows it, even when no
            // listener is set.
            return true;
        }
    }

    private void prepare(RecycleTypePlans.ViewHolder vh, Plan plan, int i) {
        // Any exception ends the bind early, and a price that cannot be shown leaves the value
        // empty rather than the one the recycled holder showed before.
        try {
            vh.name.setText(plan.getName());
            vh.description.setText(plan.getDesc());
            vh.value.setText(setSpannedbleText(MoneyTextWatcher.getCleanCurrencyString(plan.getPrice())));
        } catch (Exception e) {
            vh.value.setText("");
        }
    }


    /**
     * Appends the plans and redraws all rows.
     */
    public void addData(List<Plan> dados) {
        itens.addAll(dados);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the content inside the same list object and redraws all rows.
     */
    public void refresh(List<Plan> list) {
        itens.clear();
        itens.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * AbsoluteSizeSpan with one int argument sizes text in pixels, so "R$" is drawn at 24 px and
     * the amount at 42 px. The empty string between adds nothing, so an amount text "10,00" yields
     * "R$10,00" with a smaller sign.
     */
    public CharSequence setSpannedbleText(String text) {
        SpannableString span1 = new SpannableString("R$");
        span1.setSpan(new AbsoluteSizeSpan(24), 0, "R$".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString span2 = new SpannableString(text);
        span2.setSpan(new AbsoluteSizeSpan(42), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return TextUtils.concat(span1, "", span2);
    }


}
