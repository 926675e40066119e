/*
 * Shows a user's booked washes in a ListView and lets each row cancel its booking on the server.
 * getView reuses rows through a ViewHolder kept in the view tag, and initializeViews fills that
 * holder from one AgendaRequest and sets the cancel button. cancel sends the request with the
 * saved auth token. On success it removes the booking from the saved user's schedules and from
 * this adapter's list, then redraws. The list passed in is held, not copied, so removals reach the
 * caller's list too.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

import retrofit2.Call;

public class AgendaAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Starts empty so the context-only constructor gives an adapter with no rows; the other
     * constructor replaces it with the caller's list.
     */
    private List<AgendaRequest> objects = new ArrayList<>();
    private Context context;

    public AgendaAdapter(Context context, List<AgendaRequest> objects) {
        this.context = context;
        this.objects = objects;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public AgendaAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public AgendaRequest getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a row is cancelled and the rows below
        // it move up.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no row to reuse; the new row keeps its ViewHolder as
        // its tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_agenda, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final AgendaRequest agenda, ViewHolder holder) {

        Date newDate = null;
        // The date text is split on spaces: the part before the first space is read as a
        // dd/MM/yyyy date, and the part after it is shown unchanged in the value field.
        String myDate = agenda.getDate().split(" ")[0];
        String value = agenda.getDate().split(" ")[1];
        SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            newDate = spf.parse(myDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reformats the parsed date as the day plus the full month name in the default locale,
        // without the year.
        spf = new SimpleDateFormat("dd MMMM");
        myDate = spf.format(newDate);

        holder.name.setText(agenda.getCompany().getName());
        holder.date.setText(myDate);
        holder.value.setText(value);
        holder.tel.setText(agenda.getCompany().getPhone());
        holder.endereco.setText(agenda.getCompany().getAddress().getAddress());


        String services = "";
        String extras = "";
        try {
            // Each name is put in front of the text built so far, so the order is reversed:
            // services A then B give "B, A, ", which trim turns into "B, A,".
            for (Services service : agenda.getServices()) {
                services = service.getName() + ", " + services;
            }
            services = services.trim();
            for (Services service : agenda.getExtras()) {
                extras = service.getName() + ", " + extras;
            }
            // With services "B, A," and extras "X," the joined label is "B, A, X," and ends as "B,
            // A, X"; with no extras the join gives "B, A, ", which trim cuts to "B, A," before the
            // final comma is removed.
            extras = extras.trim();
        } catch (Exception e) {
            // missing lists leave the texts built so far
        }
        // The comma after the last name is dropped.
        holder.type.setText((services + " " + extras).trim().replaceAll(",$", ""));

        // The listener captures this row's AgendaRequest; because rows are reused, it is set again
        // on every bind and replaces the listener for the previous item.
        holder.cancelar.setOnClickListener(view -> cancel(agenda));
    }

    public void cancel(AgendaRequest agendaRequest) {
        // The saved user is read on every call, so a retry also picks up a token stored after the
        // first try.
        final User auth = new Utils().getSharedAuth(context);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Token token=" + auth.getAuthorization());
        ApiManager apiManager = new ApiManager(context);
        RequestInterfaceUser api = apiManager.getRetrofit().create(RequestInterfaceUser.class);
        Call<AgendaRequest> call = api.cancelAgenda(headers, agendaRequest.getId());
        call.enqueue(new CustomCallback<>(context, new CustomCallback.OnResponse<AgendaRequest>() {
            @Override
            public void onResponse(AgendaRequest response) {
                // remove matches the server's reply against the saved schedules through equals;
                // the changed user is then written back through Utils.
                auth.getSchedules().remove(response);
                new Utils().setShared(context, auth);
                // The adapter removes the object the row asked to cancel, not the reply, so this
                // removal does not depend on the reply being equal to it.
                objects.remove(agendaRequest);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                // A retry runs the whole call again, rebuilding the headers, the ApiManager and
                // the service.
                cancel(agendaRequest);
            }
        }));
    }

    protected class ViewHolder {
        private TextView textView;
        private TextView date;
        private TextView type;
        private TextView endereco;
        private TextView value;
        private TextView name;
        private TextView cancelar;
        private TextView tel;

        public ViewHolder(View view) {
            this.textView = view.findViewById(R.id.textView);
            this.date = view.findViewById(R.id.date);
            this.type = view.findViewById(R.id.type);
            this.value = view.findViewById(R.id.value);
            this.name = view.findViewById(R.id.name);
            this.endereco = view.findViewById(R.id.endereco);
            this.tel = view.findViewById(R.id.tel);
            this.cancelar = view.findViewById(R.id.cancelar);
        }
    }
}
