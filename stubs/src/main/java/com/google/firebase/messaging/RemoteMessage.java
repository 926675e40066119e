// Stand-in for Firebase's RemoteMessage: a push message as the messaging stand-in delivers it, read
// from the extras of the Intent sent to the app's messaging service. intentFor(...) builds that
// Intent, so a message can be delivered with startService.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String EXTRA_FROM = "from";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_TITLE = "notification.title";
    static final String EXTRA_BODY = "notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Intent intent) {
        from = intent.getStringExtra(EXTRA_FROM);
        Bundle bundle = intent.getBundleExtra(EXTRA_DATA);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String body = intent.getStringExtra(EXTRA_BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    /** The Intent that delivers a message to the given messaging service; title and body may be null. */
    public static Intent intentFor(Context context, Class<? extends Service> service, String from,
                                   Map<String, String> data, String title, String body) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return new Intent(context, service).setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(EXTRA_FROM, from).putExtra(EXTRA_DATA, bundle)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_BODY, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
