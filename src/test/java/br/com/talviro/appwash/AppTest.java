package br.com.talviro.appwash;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stub.server.AppWashServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server on this machine, and the host's part of a device
 * (Picasso's provider, the location permission and a last known location in São Paulo, the
 * package's signature).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static AppWashServer server;
    protected Application app;

    @Before
    public void setUpDevice() {
        if (server == null) {
            server = startServer();
        }
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5614);
        location.setLongitude(-46.6559);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("00")};
    }

    @After
    public void payNothing() {
        server.setBilling(null);
    }

    /** Test code only: a billing part that takes every card and issues the token "tok_paid". */
    protected static void payingBilling() {
        server.setBilling(ex -> {
            byte[] body = "{\"id\":\"tok_paid\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    /** A card token issued by a paying billing part, as the card screens get one; then unpaid again. */
    protected String paidToken() throws Exception {
        payingBilling();
        try {
            return new ApiManager(app, true).getRetrofit().create(RequestInterfaceUser.class)
                    .getIuguToken(RequestBody.create(MediaType.parse("application/json"), "{}")).execute().body().getId();
        } finally {
            server.setBilling(null);
        }
    }

    /**
     * The server on the port the app's settings name; another test run holding it is waited for.
     */
    private static AppWashServer startServer() {
        long end = System.currentTimeMillis() + 900000;
        while (true) {
            try {
                return AppWashServer.start(AppWashServer.DEFAULT_PORT);
            } catch (java.io.UncheckedIOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException i) {
                    throw new AssertionError(i);
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, letting answers from the server arrive.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : messageOf(dialog);
    }

    /** The message of a dialog that is showing, or null. */
    protected static String messageOf(Dialog dialog) {
        if (!dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void idleUntilDialog(String text) {
        idleUntil(() -> text.equals(dialogText()));
    }

    protected static String toastText() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /**
     * A new account on the server, with its session stored as the app stores it after login.
     */
    protected User signedIn(String name) throws Exception {
        User user = new User();
        user.setName(name);
        user.setEmail(name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@mail.com");
        user.setPassword("secret1");
        user.setPassword_confirmation("secret1");
        user.setPhone("(11) 2345-6789");
        user.setMobile("(11) 92345-6789");
        String json = new CustomGsonAdapter().serialize(user, "user");
        RequestInterfaceUser api = new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class);
        User created = api.createUser(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).execute().body();
        new Utils().setShared(app, created);
        return created;
    }
}
