/*
 * Lists a user's appointments in a RecyclerView, with no loader row, and lets each one be
 * cancelled. onBindViewHolder hands each item to prepare, which fills the company, date, time and
 * service texts and wires the cancel button to cancel. cancel sends the request with the saved
 * user's token. On success it updates the saved user, removes the row, and then tells the optional
 * RequestListener so the owning screen can react. addData and the two refresh methods change or
 * redraw the whole list.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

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

public class RecycleBottomAdapter extends RecyclerView.Adapter<RecycleBottomAdapter.ViewHolder> {
    protected View rootView;
    protected TextView textView8;
    /**
     * The four-argument constructor keeps the list given to it, so later changes made here also
     * change that list.
     */
    private List<AgendaRequest> itens = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    protected LinearLayout linearLayout;
    boolean view;
    RequestListener mListener;

    public RecycleBottomAdapter(Context context, boolean view) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
    }


    /**
     * mListener may be null; cancel checks it before calling.
     */
    public RecycleBottomAdapter(Context context, List<AgendaRequest> itens, boolean view, RequestListener mListener) {
        this.context = context;
        this.itens = itens;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = view;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.adapter_bottom, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int i) {
        // Every position is an appointment here, since getItemCount is exactly itens.size().
        AgendaRequest item = itens.get(i);
        prepare(vh, item, i);
    }

    private void prepare(final ViewHolder vh, final AgendaRequest item, final int i) {
        // The part before the first space is parsed as dd/MM/yyyy and shown as the day and full
        // month name; the next part is shown as the value text.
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
        sdf = new SimpleDateFormat("dd MMMM");
        String aux1 = sdf.format(conv);

        vh.name.setText(item.getCompany().getName());
        vh.date.setText(aux1);
        vh.value.setText(aux[1]);
        vh.tel.setText(item.getCompany().getPhone());
        vh.endereco.setText(item.getCompany().getAddress().getAddress());
        // Names are prepended, so they appear in reverse order, and the final comma and space are
        // cut: services A, B give "B, A". With an empty list, substring gets a negative end; with
        // a null list the loop throws. The swallowed exception leaves the text empty in both
        // cases.
        try {
            for (Services s :
                    item.getServices()) {
                result = s.getName() + ", " + result;
            }
            result = result.substring(0, result.length() - 2);
        } catch (Exception e) {

        }

        vh.type.setText(result);

        // Set on every bind, so a recycled holder cancels the appointment it currently shows.
        vh.cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * Item clicks are received but do nothing. onLongClick returns true, so long presses are
     * consumed and go no further.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView textView, date, type, value, name, endereco, tel, cancelar;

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
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public void addData(List<AgendaRequest> dados) {
        itens.addAll(dados);
        notifyDataSetChanged();
    }

    /**
     * Redraws with the current list, for items changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the content inside the same list object rather than swapping the list.
     */
    public void refresh(List<AgendaRequest> list) {
        itens.clear();
        itens.addAll(list);
        notifyDataSetChanged();
    }


    User user;

    public void cancel(final AgendaRequest item) {
        Utils utils = new Utils();
        final User auth = utils.getSharedAuth(context);
        Map<String, String> param = new HashMap<>();
        // The token is sent as "Token token=<value>" in the Authorization header, taken from the
        // user saved on the device.
        param.put("Authorization", "Token token=" + auth.getAuthorization());
        ApiManager api = new ApiManager(context);
        RequestInterfaceUser instance = api.getRetrofit().create(RequestInterfaceUser.class);
        instance.cancelAgenda(param, item.getId()).enqueue(new CustomCallback<>(context, new CustomCallback.OnResponse<AgendaRequest>() {
            @Override
            public void onResponse(AgendaRequest canceled) {
                // The saved user is updated and stored before the row goes. The listener is told
                // last, after the adapter has already removed the item and redrawn.
                auth.getSchedules().remove(canceled);
                Utils utils = new Utils();
                utils.setShared(context, auth);
                itens.remove(item);
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onSuccessCancel(canceled);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                // Retrying rebuilds the whole request and reads the saved user again.
                cancel(item);
            }
        }));
    }

    private void initView(View view) {
    }

    /**
     * Lets the owner learn of a finished cancellation; it is called only from the success path.
     */
    public interface RequestListener {
        void onSuccessCancel(AgendaRequest canceled);
    }
}
