/*
 * Shows a user's scheduled wash appointments in a RecyclerView, with one extra row at the end that
 * holds a progress indicator, and lets each appointment be cancelled through the API. getItemCount
 * reports the list size plus one, getItemViewType marks that last position as type 2, and
 * onCreateViewHolder and onBindViewHolder pick the loader layout or the appointment layout from
 * that type. The loading flag is set from outside and decides in prepareLoad whether the indicator
 * shows. On a successful cancel, the appointment is dropped from the saved user and from the list,
 * and the rows are redrawn.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.extras.RecyclerViewOnClickListenerHack;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Services;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecycleAgendaListaAdapter extends RecyclerView.Adapter<RecycleAgendaListaAdapter.ViewHolder> {

    RecyclerViewOnClickListenerHack recyclerViewOnClickListenerHack;
    /**
     * The constructor that takes a list keeps that same list object, so replace, clear, add and
     * cancel also change the caller's list.
     */
    private List<AgendaRequest> itens = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read only in prepareLoad, so a change shows once the loader row is bound again, for example
     * after a notify call.
     */
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public RecycleAgendaListaAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RecycleAgendaListaAdapter(Context context, List<AgendaRequest> itens) {
        this.itens = itens;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RecyclerViewOnClickListenerHack getRecyclerViewOnClickListenerHack() {
        return recyclerViewOnClickListenerHack;
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        recyclerViewOnClickListenerHack = r;
    }

    @Override
    public int getItemViewType(int position) {
        // the extra last position holds the loading indicator
        if (position == itens.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 2) {
            View view = inflater.inflate(R.layout.item_loader_lista, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }
        View view = inflater.inflate(R.layout.adapter_agenda, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int i) {
        if (getItemViewType(i) == 2) {
            prepareLoad(vh);
        } else {
            // Type 1 is only returned for positions below itens.size(), so this get never reaches
            // the loader position.
            AgendaRequest item = itens.get(i);
            prepare(vh, item, i);
        }
    }

    /**
     * Only called for the loader row, whose layout has the ProgressBar; GONE rather than
     * INVISIBLE, so the idle row takes no space.
     */
    public void prepareLoad(ViewHolder vh) {
        if (loading) {
            vh.loading.setVisibility(View.VISIBLE);
        } else {
            vh.loading.setVisibility(View.GONE);
        }

    }

    /**
     * The date string is split on spaces. The first part is parsed as dd/MM/yyyy and shown as the
     * day plus the month name, and the second part is shown unchanged as the value text.
     */
    private void prepare(final ViewHolder vh, final AgendaRequest item, int i) {

        String[] aux = item.getDate().split(" ");
        String data = aux[0];
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date conv = null;
        try {
            conv = sdf.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MMMM gives the full month name in the default locale.
        sdf = new SimpleDateFormat("dd MMMM");
        String aux1 = sdf.format(conv);

        vh.name.setText(item.getCompany().getName());
        vh.date.setText(aux1);
        vh.value.setText(aux[1]);
        vh.tel.setText(item.getCompany().getPhone());
        vh.endereco.setText(item.getCompany().getAddress().getAddress());
        // With an empty list, substring gets -2 and throws. The empty catch then leaves result as
        // "", the same as for a null list.
        try {
            // Each name is prepended, so services show in reverse order: A then B builds "B, A, "
            // before the last comma and space are cut.
            for (Services s :
                    item.getServices()) {
                result = s.getName()+", "+result;
            }
            result = result.substring(0, result.length() - 2);
        } catch (Exception e) {

        }

        vh.type.setText(result);

        // A new listener is set on every bind, so a recycled holder cancels the appointment it
        // shows now, not one bound to it earlier.
        vh.cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The extra one is the loader row, so an empty list still yields one row.
        return itens.size() + 1;
    }

    /**
     * replace and replaceFavoritos do the same thing: swap the whole content and redraw every row.
     */
    public void replace(List<AgendaRequest> dados) {
        itens.clear();
        itens.addAll(dados);
        notifyDataSetChanged();
    }

    public void replaceFavoritos(List<AgendaRequest> dados) {
        itens.clear();
        itens.addAll(dados);
        notifyDataSetChanged();
    }

    /**
     * Only empties the list; nothing is redrawn until a later notify call, such as the one in add.
     */
    public void clear() {
        itens.clear();
    }

    public void add(List<AgendaRequest> agendaRequests) {
        itens.addAll(agendaRequests);
        notifyDataSetChanged();
    }

    /**
     * Reads the saved user for its token and sends it as "Token token=<value>" in the
     * Authorization header. It then enqueues the cancel request for this appointment's id.
     */
    public void cancel(final AgendaRequest item) {
        Utils utils = new Utils();
        final User auth = utils.getSharedAuth(context);
        Map<String, String> param = new HashMap<>();
        param.put("Authorization", "Token token=" + auth.getAuthorization());
        ApiManager api = new ApiManager(context);
        RequestInterfaceUser instance = api.getRetrofit().create(RequestInterfaceUser.class);
        instance.cancelAgenda(param, item.getId()).enqueue(new CustomCallback<>(context, new CustomCallback.OnResponse<AgendaRequest>() {
            @Override
            public void onResponse(AgendaRequest canceled) {
                // List removal here goes by AgendaRequest equality with the returned object. The
                // user is then stored again, so the saved copy no longer holds the cancelled
                // schedule.
                auth.getSchedules().remove(canceled);
                Utils utils = new Utils();
                utils.setShared(context, auth);
                // The row is removed by the item captured at bind time, not by position, so a list
                // that shifted while the request ran still loses the right entry.
                itens.remove(item);
                notifyDataSetChanged();

            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                // A retry starts over: it reads the saved user again and builds a fresh request.
                cancel(item);
            }
        }));
    }


    /**
     * One holder class serves both layouts. Which views it finds depends on the layout inflated,
     * and each bind path touches only the views of its own layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView, date, type, value, name, endereco,
                tel, cancelar;
        ProgressBar loading;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            date = view.findViewById(R.id.date);
            type = view.findViewById(R.id.type);
            value = view.findViewById(R.id.value);
            name = view.findViewById(R.id.name);
            endereco = view.findViewById(R.id.endereco);
            tel = view.findViewById(R.id.tel);
            cancelar = view.findViewById(R.id.cancelar);
            loading = itemView.findViewById(R.id.loading);
        }
    }
}
