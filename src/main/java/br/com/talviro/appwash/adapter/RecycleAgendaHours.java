/*
 * Lists booking times for a chosen day in a RecyclerView with a three-way layout choice:
 * unavailable, available and selected, or available. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and prepare puts only the hour text into the
 * row. Taps and long presses go to listeners set by the two setters, together with the Hour and
 * its current position. The list given to the three-argument constructor is held, not copied, so
 * addData and refresh(List) change the caller's list as well.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.extras.RecyclerViewOnClickListenerHack;
import br.com.talviro.appwash.extras.RecyclerViewOnLongClickListenerHack;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Hour;

import java.util.ArrayList;
import java.util.List;

public class RecycleAgendaHours extends RecyclerView.Adapter<RecycleAgendaHours.ViewHolder> {

    private Context context;
    /**
     * Starts empty when the context-only constructor is used; the other constructor replaces it
     * with the caller's list.
     */
    private List<Hour> itens = new ArrayList<>();
    private RecyclerViewOnClickListenerHack recyclerViewOnClickListenerHack;
    private RecyclerViewOnLongClickListenerHack recyclerViewOnLongClickListenerHack;
    private LayoutInflater inflater;
    boolean view;


    public RecycleAgendaHours(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public RecycleAgendaHours(Context context, List<Hour> itens, boolean view) {
        this.context = context;
        this.itens = itens;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
    }

    /**
     * Returns 0 for unavailable, 1 for available and selected, and 2 for available and not
     * selected; a change to an item's flags shows only after a notify call makes RecyclerView ask
     * for the type again.
     */
    public int getItemViewType(int position) {
        if (itens.get(position).getAvailable() == true) {
            if (itens.get(position).getSelected() == true) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    @Override
    public RecycleAgendaHours.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // All three layouts are bound by one ViewHolder type; prepare writes the hour view, so
        // each layout needs that id.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.adapter_horarios_notavailable, parent, false);
            RecycleAgendaHours.ViewHolder mVh = new RecycleAgendaHours.ViewHolder(view);
            return mVh;
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.adapter_horarios_selected, parent, false);
            RecycleAgendaHours.ViewHolder mVh = new RecycleAgendaHours.ViewHolder(view);
            return mVh;
        } else {
            view = inflater.inflate(R.layout.adapter_horarios, parent, false);
            RecycleAgendaHours.ViewHolder mVh = new RecycleAgendaHours.ViewHolder(view);
            return mVh;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder mVh, int position) {
        // The position is passed on, but prepare reads only the item.
        prepare(mVh, itens.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    private void prepare(final ViewHolder vh, final Hour o, int positon) {
        // The content and status views are looked up in the holder but not changed here; the row's
        // appearance comes from its layout alone.
        vh.hour.setText(o.getHour());
    }

    public void addData(List<Hour> list) {
        // Appends without clearing, so adding the same hours twice lists each hour twice.
        itens.addAll(list);
        notifyDataSetChanged();
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    public void refresh(List<Hour> u) {
        // The held list is emptied and refilled from u, so it stays the same object the caller
        // gave.
        itens.clear();
        itens.addAll(u);
        notifyDataSetChanged();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        recyclerViewOnClickListenerHack = r;
    }

    public void setRecyclerViewOnLongClickListenerHack(RecyclerViewOnLongClickListenerHack r) {
        this.recyclerViewOnLongClickListenerHack = r;
    }

    public CharSequence setSpannedbleText(String value) {
        SpannableString headerRS = new SpannableString("R$");
        // Sizes are in pixels: "R$" at 24 px, then a space, then the value at 42 px, so a value
        // "X" reads "R$ X".
        headerRS.setSpan(new AbsoluteSizeSpan(24), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString headerVALUE = new SpannableString(value);
        headerVALUE.setSpan(new AbsoluteSizeSpan(42), 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(headerRS, " ", headerVALUE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView hour;
        private RelativeLayout content;
        private TextView status;

        public ViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.content);
            hour = view.findViewById(R.id.hour);
            status = view.findViewById(R.id.status);
            // The listeners are set once per holder, not on each bind, so they stay with the
            // holder as it is reused for other hours; the item is looked up when the event
            // happens.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Uses the holder's current adapter position, not the position at bind time. A tap that
         * comes before the layout following a data change has no position and is ignored.
         */
        @Override
        public void onClick(View view) {
            if (recyclerViewOnClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewOnClickListenerHack.onClickListener(view, itens.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (recyclerViewOnLongClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewOnLongClickListenerHack.onLongPressClickListener(view, itens.get(getAdapterPosition()), getAdapterPosition());
            }
            // Returning true marks the long press as handled, so no click follows it.
            return true;
        }
    }


}
