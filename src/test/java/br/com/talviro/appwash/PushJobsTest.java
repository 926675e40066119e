/*
 * Robolectric tests of push notifications, wash rating and device-token registration. push()
 * builds a delivery intent with RemoteMessage.intentFor, runs MyFirebaseMessagingService with it
 * and reads the posted notification. opens() then recovers the intent that notification would
 * launch. The rating tests read the company's rating from the server before and after submitting
 * and compare the count and average. The registration tests start RegistrationIntentService by
 * hand and poll the server's stored device.
 */
package br.com.talviro.appwash;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.push.MyFirebaseMessagingService;
import br.com.talviro.appwash.push.RegistrationIntentService;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.rating.RatingActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19-21: push notices, rating a wash, device registration.
 */
public class PushJobsTest extends AppTest {

    /**
     * Builds a fresh Retrofit interface on each call. The tests use it to check server state
     * directly.
     */
    private RequestInterfaceUser api() {
        return new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class);
    }

    private Map<String, String> auth(User user) {
        return Collections.singletonMap("Authorization", "Token token=" + user.getAuthorization());
    }

    /**
     * Returns null when the request is unsuccessful, since Retrofit's body() is null then.
     */
    private Company company(User user, String id) throws Exception {
        return api().getCompany(auth(user), id).execute().body();
    }

    private String serverDevice(User user) throws Exception {
        return api().getMe(auth(user)).execute().body().getDevice();
    }

    /** The push service delivers a message; returns the notification posted, or null. */
    private Notification push(Map<String, String> data, String body) {
        // A null body also leaves the title null, giving a data-only message. Otherwise the title
        // is "AppWash".
        Intent intent = RemoteMessage.intentFor(app, MyFirebaseMessagingService.class, "sender", data, body == null ? null : "AppWash", body);
        // The service is created and then sent one start command, with flags 0 and start id 1, to
        // process the message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Reads only the notification posted with id 0 and returns null when there is none. A
        // later push posted under the same id is what later calls see.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static Intent opens(Notification notification) {
        // Recovers the Intent wrapped in the notification's PendingIntent through Robolectric's
        // shadow.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Map<String, String> data(String type, String companyId, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("company_id", companyId);
        data.put("text", text);
        return data;
    }

    @Test
    public void ratingNoticeOpensRatingScreenForTheCompany() throws Exception {
        signedIn("Nora Push");
        // With no notification body, the shown text comes from the data's "text" entry, and
        // company id 2 becomes the RatingActivity's "id" extra.
        Notification notification = push(data("rating", "2", "Como foi sua lavagem?"), null);
        assertEquals("Como foi sua lavagem?", shadowOf(notification).getContentText());
        Intent intent = opens(notification);
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
        // A second rating notice, the first still unread, opens its own company.
        assertEquals("5", opens(push(data("rating", "5", "Avalie"), null)).getStringExtra("id"));
    }

    @Test
    public void otherNoticesOpenHomeAndNoneWithoutUser() throws Exception {
        // With no user signed in, the rating push posts nothing.
        assertNull(push(data("rating", "2", "Avalie"), null));
        signedIn("Otto Push");
        // Any type other than rating opens MainActivity. So does a message with no "type" key, or
        // an empty data map that carries a body.
        assertEquals(MainActivity.class.getName(), opens(push(data("reminder", "1", "Lembrete"), null)).getComponent().getClassName());
        Map<String, String> untyped = data("", "1", "Sem tipo");
        untyped.remove("type");
        assertEquals(MainActivity.class.getName(), opens(push(untyped, null)).getComponent().getClassName());
        Notification plain = push(new HashMap<>(), "Promoção da semana");
        assertEquals("Promoção da semana", shadowOf(plain).getContentText());
        assertEquals(MainActivity.class.getName(), opens(plain).getComponent().getClassName());
    }

    @Test
    public void rateWash() throws Exception {
        User user = signedIn("Rita Rating");
        // The baseline count and average are read before rating. The average arrives as a string
        // and is parsed.
        int count = company(user, "3").getRating().getCount();
        double average = Double.parseDouble(company(user, "3").getRating().getAverage());
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, new Intent(app, RatingActivity.class).putExtra("id", "3")).setup().get();
        TextView name = activity.findViewById(R.id.name);
        ImageView picture = activity.findViewById(R.id.picture);
        Drawable placeholder = picture.getDrawable();
        // Picasso hands finished pictures on in batches after a short delay of the looper's clock.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return name.getText().length() > 0 && picture.getDrawable() != placeholder;
        });
        assertEquals(company(user, "3").getName(), name.getText().toString());
        ((RatingBar) activity.findViewById(R.id.completa)).setRating(5);
        ((RatingBar) activity.findViewById(R.id.extras)).setRating(4);
        type(activity.findViewById(R.id.descricao), "Muito bom");
        click(activity.findViewById(R.id.btnSubmit));
        idleUntil(() -> "Avaliado com sucesso.".equals(toastText()));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Company.Rating rating = company(user, "3").getRating();
        assertEquals(count + 1, rating.getCount());
        // Scores 5 and 4 give a mean of 4.5 for this rating. For example, with count 2 and average
        // 4.0, the result is (8 + 4.5) / 3 ≈ 4.17, checked to within 0.01.
        assertEquals((average * count + 4.5) / (count + 1), Double.parseDouble(rating.getAverage()), 0.01);
    }

    @Test
    public void ratingNeedsCompleteWashScore() throws Exception {
        User user = signedIn("Caio Rating");
        int count = company(user, "1").getRating().getCount();
        // submitted before the company has loaded
        RatingActivity early = Robolectric.buildActivity(RatingActivity.class, new Intent(app, RatingActivity.class).putExtra("id", "1")).create().get();
        assertEquals("", ((TextView) early.findViewById(R.id.name)).getText().toString());
        click(early.findViewById(R.id.btnSubmit));
        idleUntil(() -> "Avaliado com sucesso.".equals(toastText()));
        assertEquals(++count, company(user, "1").getRating().getCount());
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, new Intent(app, RatingActivity.class).putExtra("id", "1")).setup().get();
        TextView name = activity.findViewById(R.id.name);
        idleUntil(() -> name.getText().length() > 0);
        ((RatingBar) activity.findViewById(R.id.completa)).setRating(0);
        click(activity.findViewById(R.id.btnSubmit));
        idleUntilDialog("É necessário pontuar todos os quesitos.");
        assertEquals(count, company(user, "1").getRating().getCount());
    }

    @Test
    public void noRegistrationWithoutUserOrWithSameDevice() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without a signed-in user, the home screen starts no registration service.
        assertNull(shadowOf(app).getNextStartedService());
        User user = signedIn("Duda Device");
        FirebaseApp.initializeApp(app);
        // The stored device is the current token upper-cased. The test expects the service to stop
        // itself without sending it, so the server's device stays null.
        user.setDevice(FirebaseInstanceId.getInstance().getToken().toUpperCase());
        new Utils().setShared(app, user);
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(serverDevice(user));
    }

    @Test
    public void homeRegistersDevice() throws Exception {
        User user = signedIn("Davi Device");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen only queues the service intent. The test runs the service itself with
        // that same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        FirebaseApp.initializeApp(app);
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        idleUntil(() -> {
            try {
                // Polls the server until it reports this token. A request failure becomes an
                // AssertionError, so the wait fails with the cause attached.
                return token.equals(serverDevice(user));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
