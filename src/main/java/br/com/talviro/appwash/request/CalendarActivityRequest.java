/*
 * Fetches calendar data for a company on the current date. getdata reads the stored session and
 * finishes the activity when there is none. Otherwise it calls getCalendar with the company id and
 * today's date formatted as dd/MM/yyyy. The resulting list goes to onSuccessDates(List), and a
 * failure's message goes to onError. A retry calls getdata again with the same company.
 */
package br.com.talviro.appwash.request;

import android.app.Activity;
import android.content.Context;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.CalendarRequest;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.cData;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivityRequest {

    private RequestListener mListener;
    private Context context;
    private Activity activity;


    public CalendarActivityRequest(Activity activity, RequestListener listener) {
        this.context = activity.getBaseContext();
        this.activity = activity;
        mListener = listener;
    }

    public void getdata(final Company company) {


        final User user = new Utils().getSharedAuth(context);

        if (user == null) {
            activity.finish();
            return;
        }

        Map<String, String> head = new HashMap<>();
        head.put("Authorization", "Token token=" + user.getAuthorization());
        RequestInterfaceUser server = new ApiManager(context).getRetrofit().create(RequestInterfaceUser.class);
        // The date is formatted anew on every call, so a retry sends the date at retry time. The
        // pattern pads day and month to two digits.
        server.getCalendar(head, company.getId(), Utils.getCurrentTimeFormatted("dd/MM/yyyy")).enqueue(new CustomCallback<>(activity, new CustomCallback.OnResponse<List<cData>>() {
            @Override
            public void onResponse(List<cData> response) {
                mListener.onSuccessDates(response);
            }

            @Override
            public void onFailure(Throwable t) {
                mListener.onError(t.getMessage());
            }

            @Override
            public void onRetry(Throwable t) {
                getdata(company);
            }
        }));
    }
    /**
     * This class calls only onSuccessDates(List) and onError, but the CalendarRequest overload
     * must still be implemented.
     */
    public interface RequestListener {


        public void onSuccessDates(List<cData> dates);
        public void onSuccessDates(CalendarRequest calendar);

        public void onError(String message);
    }
}
