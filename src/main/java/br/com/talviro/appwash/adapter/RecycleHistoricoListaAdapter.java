/*
 * Shows past appointments as a history list in a RecyclerView, with one extra loader row at the
 * end. Row types, counts and binding follow the same scheme as the appointment list: position
 * itens.size() is type 2 and gets item_loader_lista, and the rest get adapter_historico. Each row
 * shows the company, the date with the time below it, the status, and the combined service and
 * extra names; there is no cancel action. While the loading flag is set, binding the loader row
 * shows the indicator, and a background thread hides it three seconds later.
 */
package br.com.talviro.appwash.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.extras.RecyclerViewOnClickListenerHack;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecycleHistoricoListaAdapter extends RecyclerView.Adapter<RecycleHistoricoListaAdapter.ViewHolder> {

    RecyclerViewOnClickListenerHack recyclerViewOnClickListenerHack;
    /**
     * The two-argument constructor keeps the list given to it, so replace, clear and add also
     * change that list.
     */
    private List<AgendaRequest> itens = new ArrayList<>();
    Activity activity;
    private Context context;
    private LayoutInflater inflater;
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public RecycleHistoricoListaAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RecycleHistoricoListaAdapter(Context context, List<AgendaRequest> itens) {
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
        View view = inflater.inflate(R.layout.adapter_historico, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int i) {
        if (getItemViewType(i) == 2) {
            prepareLoad(vh);
        } else {
            AgendaRequest item = itens.get(i);
            prepare(vh, item, i);
        }
    }

    /**
     * While loading is true, the indicator shows and a plain Thread waits 3000 ms before hiding
     * it. The loading flag itself is left unchanged, and each bind of the loader row during
     * loading starts another such thread.
     */
    public void prepareLoad(final ViewHolder vh) {
        if (loading) {
            vh.loading.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    try {
                        sleep(3000);
                    } catch (InterruptedException ie) {

                    }
                    // post runs the Runnable on the thread that owns the view, which Android
                    // requires for visibility changes.
                    vh.loading.post(new Runnable() {
                        @Override
                        public void run()  {
                            vh.loading.setVisibility(View.GONE);

                        }
                    });
                }
            }.start();

        } else {
            vh.loading.setVisibility(View.GONE);
        }

    }

    private void prepare(final ViewHolder vh, final AgendaRequest item, int i) {

        // Same split as the other lists: the part before the first space is the date and the part
        // after it is the time. Here both go into one text, with the time on a second line.
        String[] aux = item.getDate().split(" ");
        String data = aux[0];
        String result = "";
        String result2 = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date conv = null;
        try {
            conv = sdf.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("dd MMMM");
        String aux1 = sdf.format(conv);

        vh.name.setText(item.getCompany().getName());
        vh.date.setText(aux1 + "\n" + aux[1]);
        vh.tel.setText(item.getCompany().getPhone());
        // The status is shown raw with a prefix; a null status prints as "Status: null" through
        // string concatenation.
        vh.status.setText("Status: " + item.getStatus());
        vh.endereco.setText(item.getCompany().getAddress().getAddress());
        // Services and extras share one try. A null services list throws before the extras are
        // read, so both texts stay "". Each list is built in reverse order.
        try {
            for (Services s :
                    item.getServices()) {
                result = s.getName() + ", " + result;
            }
            // trim drops only the trailing space, so each list keeps its last comma.
            result = result.trim();

            for (Services e :
                    item.getExtras()) {
                result2 = e.getName() + ", " + result2;
            }
            // Example: services A, B and extra X give "B, A," and "X,", which the next step turns
            // into "B, A, X". With no services and extra X, the text is just "X".
            result2 = result2.trim();
        } catch (Exception e) {

        }

        // The comma after the last name is dropped; with both lists empty the text is empty.
        vh.type.setText((result + " " + result2).trim().replaceAll(",$", ""));
    }

    @Override
    public int getItemCount() {
        // The extra one is the loader row, so an empty history still shows one row.
        return itens.size() + 1;
    }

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
     * Only empties the list; nothing is redrawn until a later notify call.
     */
    public void clear() {
        itens.clear();
    }

    public void add(List<AgendaRequest> agendaRequests) {
        itens.addAll(agendaRequests);
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both the loader and the history layout. Each bind path reads only
     * the views its own layout provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView, date, type, status, name, endereco,
                tel;
        ProgressBar loading;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            date = view.findViewById(R.id.date);
            type = view.findViewById(R.id.type);
            status = view.findViewById(R.id.status);
            name = view.findViewById(R.id.name);
            endereco = view.findViewById(R.id.endereco);
            tel = view.findViewById(R.id.tel);
            loading = itemView.findViewById(R.id.loading);
        }
    }
}
