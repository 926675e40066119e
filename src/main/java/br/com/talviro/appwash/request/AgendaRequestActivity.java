/*
 * Wraps the schedule endpoints of RequestInterfaceUser for one Activity. Each public method loads
 * the stored session and, when there is none, finishes the activity without sending anything.
 * Otherwise it sends a request carrying the session's Authorization header and reports the outcome
 * through RequestListener. Every retry callback calls the same method with the same arguments, so
 * the session is read again on each attempt. Beyond the listener, context and activity set in the
 * constructor, no state is kept between calls.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.MyDateSelected;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AgendaRequestActivity {

    private RequestListener mListener;
    private Context context;
    private Activity activity;

    public AgendaRequestActivity(Activity activity, RequestListener listener) {
        // The base context serves the session read and ApiManager. The activity itself goes to
        // CustomCallback and finish.
        this.context = activity.getBaseContext();
        this.activity = activity;
        mListener = listener;
    }

        /**
         * Loads the whole list without paging and hands it to onSuccess(List).
         */
        public void getdata() {

        final User user = new Utils().getSharedAuth(context);

        // Without a stored session the screen is closed instead of sending a call with no token.
        // The listener gets no callback in this case.
        if (user == null) {
            activity.finish();
            return;
        }

        Map<String, String> head = new HashMap<>();
        // The header value is "Token token=" followed by the stored authorization; for an
        // authorization of abc this gives "Token token=abc".
        head.put("Authorization", "Token token=" + user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.getAgendas(head).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<List<AgendaRequest>>() {
            @Override
            public void onResponse(List<AgendaRequest> response) {
                mListener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                getdata();
            }
        }));
    }
    /**
     * The page goes to getAgendasPag unchanged and is echoed back with the result, so the listener
     * can tell which page arrived. A reply to page 2, for example, calls onSuccess(list, 2).
     */
    public void getdata(final int page) {

        final User user = new Utils().getSharedAuth(context);

        if (user == null) {
            activity.finish();
            return;
        }

        Map<String, String> head = new HashMap<>();
        head.put("Authorization", "Token token=" + user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.getAgendasPag(head,page).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<List<AgendaRequest>>() {
            @Override
            public void onResponse(List<AgendaRequest> response) {
                mListener.onSuccess(response,page);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                getdata(page);
            }
        }));
    }

    /**
     * Books a slot. The schedule is serialized under the key schedule, with token_prime added as
     * the extra field token. The created AgendaRequest goes to onSuccessAgendar.
     */
    public void setdata(final MyDateSelected schedule, final String token_prime) {

        final User user = new Utils().getSharedAuth(context);

        if (user == null) {
            activity.finish();
            return;
        }

        String json = new CustomGsonAdapter().serialize(schedule, "schedule","token",token_prime);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Map<String, String> head = new HashMap<>();
        head.put("Authorization", "Token token=" + user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.setAgendar(head,body).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<AgendaRequest>() {
            @Override
            public void onResponse(AgendaRequest response) {
                mListener.onSuccessAgendar(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                setdata(schedule,token_prime);
            }
        }));
    }

    /**
     * The booking is identified only by its company id turned into text, so agenda.getCompany()
     * must be non-null. A success is reported through onSuccessAgendar with the server's reply,
     * the same callback that booking uses.
     */
    public void cancel(final AgendaRequest agenda) {

        final User user = new Utils().getSharedAuth(context);

        if (user == null) {
            activity.finish();
            return;
        }

        Map<String, String> head = new HashMap<>();
        head.put("Authorization", "Token token=" + user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        server.cancelAgenda(head,String.valueOf(agenda.getCompany().getId())).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<AgendaRequest>() {
            @Override
            public void onResponse(AgendaRequest response) {
                mListener.onSuccessAgendar(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                cancel(agenda);
            }
        }));
    }

    /**
     * The paged and unpaged loads report through different onSuccess overloads, so an implementer
     * must handle both. onError receives the Throwable's message, which may be null.
     */
    public interface RequestListener {


        public void onSuccess(List<AgendaRequest> agendas);
        public void onSuccess(List<AgendaRequest> agendas,int page);
        public void onSuccessAgendar(AgendaRequest agenda);
        public void onSuccessCancel();
        public void onError(String message);

    }
}
