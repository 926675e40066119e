/*
 * Lists selectable calendar days in a RecyclerView and draws each day with one of three layouts,
 * chosen by its availability and selection. getItemViewType maps an item to a type,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills the day name,
 * day number and month. Taps and long presses on a row go to listeners set through the two
 * setters, together with the item and its current position; with no listener set, they do nothing.
 * addData and refresh change the list and redraw every row.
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
import br.com.talviro.appwash.model.cData;

import java.util.ArrayList;
import java.util.List;

public class RecycleAgendaDatas extends RecyclerView.Adapter<RecycleAgendaDatas.ViewHolder> {

    private Context context;
    /**
     * Starts empty for the context-only constructor; the three-argument constructor uses the
     * caller's list itself, so addData and refresh change that list.
     */
    private List<cData> itens = new ArrayList<>();
    private RecyclerViewOnClickListenerHack recyclerViewOnClickListenerHack;
    private RecyclerViewOnLongClickListenerHack recyclerViewOnLongClickListenerHack;
    private LayoutInflater inflater;
    boolean view;


    public RecycleAgendaDatas(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public RecycleAgendaDatas(Context context, List<cData> itens, boolean view) {
        this.context = context;
        this.itens = itens;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
    }

    /**
     * Type 0 is an unavailable day, 1 an available and selected day, and 2 an available day that
     * is not selected; unavailability wins over selection. If an item's selection changes and
     * refresh is called, RecyclerView rebinds it with a holder of the other layout.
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
    public RecycleAgendaDatas.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Each type has its own layout but shares one ViewHolder, so all three layouts need the
        // ids that the holder looks up.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.adapter_calendar_notavailable, parent, false);
            RecycleAgendaDatas.ViewHolder mVh = new RecycleAgendaDatas.ViewHolder(view);
            return mVh;
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.adapter_calendar_selected, parent, false);
            RecycleAgendaDatas.ViewHolder mVh = new RecycleAgendaDatas.ViewHolder(view);
            return mVh;
        } else {
            view = inflater.inflate(R.layout.adapter_calendar, parent, false);
            RecycleAgendaDatas.ViewHolder mVh = new RecycleAgendaDatas.ViewHolder(view);
            return mVh;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder mVh, int position) {
        prepare(mVh, itens.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    private void prepare(final ViewHolder vh, final cData o, int positon) {
        // Only text is set here; whether the row looks unavailable, selected or plain comes from
        // the layout chosen by view type.
        vh.day.setText(o.getName());
        vh.dayNm.setText(o.getDay());
        vh.month.setText(o.getMonth());
    }

    public void addData(List<cData> list) {
        // Appends without clearing, so the same days added twice are listed twice.
        itens.addAll(list);
        notifyDataSetChanged();
    }


    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        recyclerViewOnClickListenerHack = r;
    }

    public void setRecyclerViewOnLongClickListenerHack(RecyclerViewOnLongClickListenerHack r) {
        this.recyclerViewOnLongClickListenerHack = r;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refresh(List<cData> u) {
        // The held list is cleared and refilled from u, so it stays the same object.
        itens.clear();
        itens.addAll(u);
        notifyDataSetChanged();
    }

    public CharSequence setSpannedbleText(String value) {
        SpannableString headerRS = new SpannableString("R$");
        // The prefix "R$" is 24 px and the value 42 px, with a space between them, so a value "X"
        // reads "R$ X".
        headerRS.setSpan(new AbsoluteSizeSpan(24), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString headerVALUE = new SpannableString(value);
        headerVALUE.setSpan(new AbsoluteSizeSpan(42), 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(headerRS, " ", headerVALUE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView day;
        private TextView month;
        private TextView dayNm;
        private RelativeLayout status;


        public ViewHolder(View view) {
            super(view);
            status = view.findViewById(R.id.status);
            day = view.findViewById(R.id.day);
            month = view.findViewById(R.id.month);
            dayNm = view.findViewById(R.id.dayNm);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at the time of the tap, so after inserts or removes the
            // listener gets the item now in that row; NO_POSITION, which occurs between a data
            // change and the next layout, is skipped.
            if (recyclerViewOnClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewOnClickListenerHack.onClickListener(view, itens.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (recyclerViewOnLongClickListenerHack != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewOnLongClickListenerHack.onLongPressClickListener(view, itens.get(getAdapterPosition()), getAdapterPosition());
            }
            // Returning true consumes the long press, so the view does not also fire its click.
            return true;
        }
    }


}
