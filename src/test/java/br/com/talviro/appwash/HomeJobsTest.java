/*
 * Exercises the home map, search, company screen, plan usage, plan cancellation and about screen
 * against the local server. Accounts are prepared through the API (withVehicle, withPlan, book)
 * before a screen is built, because screens read the stored session when they start. Markers are
 * read as the text views listed in the map fragment's view, so markers, markerItems and tapMarker
 * all rely on that layout. Navigation is checked through the shadow's next started intent, and
 * follow-on screens are built from that intent to continue a flow.
 */
package br.com.talviro.appwash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.adapter.RecycleBottomAdapter;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.cData;
import br.com.talviro.appwash.model.Hour;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.AboutActivity;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.agenda.AgendaActivity;
import br.com.talviro.appwash.view.auth.LoginActivity;
import br.com.talviro.appwash.view.company.CompanyActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 11, 12 and 22: home map, search, company screen, plan usage, cancelling the plan, about. */
public class HomeJobsTest extends AppTest {

    /**
     * The washes expected around the location simulated in AppTest, in marker order. Several tests
     * use this list to check that the original set comes back.
     */
    private static final List<String> NEARBY = List.of("Lava Rápido Paulista", "Brilho Total Pinheiros", "Auto Spa Vila Mariana", "Eco Wash Mooca");

    // ---- helpers ----

    private MainActivity home() {
        // Waits for at least one marker, which means the nearby search around the simulated
        // location has answered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> markers(activity).size() > 0);
        return activity;
    }

    private static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the callback store the map from inside a lambda. The callback
        // may arrive later, so the looper is idled until it does.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** The marker items the map shows. */
    private static List<TextView> markerItems(FragmentActivity activity) {
        // The fragment's view holds, as its first child, a group with one text view per marker,
        // whose text is the wash's title.
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        ViewGroup list = (ViewGroup) ((ViewGroup) view).getChildAt(0);
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add((TextView) list.getChildAt(i));
        }
        return items;
    }

    private static List<String> markers(FragmentActivity activity) {
        List<String> titles = new ArrayList<>();
        markerItems(activity).forEach(v -> titles.add(v.getText().toString()));
        return titles;
    }

    private static void tapMarker(FragmentActivity activity, String title) {
        // Throws NoSuchElementException when no marker has the title, failing the test at the tap.
        markerItems(activity).stream().filter(v -> v.getText().toString().equals(title)).findFirst().get().performClick();
    }

    private static List<String> rows(RecyclerView list, int id) {
        // Lays the list out on a 720 by 4000 canvas so every row becomes a child. Only attached
        // children are read, so any rows below that height would be left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void search(MainActivity activity, String term) {
        EditText field = activity.findViewById(R.id.search);
        type(field, term);
        // Sends the search action as the keyboard's search key does, which starts the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void drawer(FragmentActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    private static Intent next(FragmentActivity activity) {
        // Returns null when nothing was started, which companyButtonFollowsThePlan relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pressPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private RequestInterfaceUser api() {
        return new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class);
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }

    private static Map<String, String> auth(User user) {
        // Same header shape the app sends: the user's token after "Token token=".
        return Collections.singletonMap("Authorization", "Token token=" + user.getAuthorization());
    }

    /** A signed-in user with a vehicle of the given model and a plan subscribed on the server. */
    private User withPlan(String name, int model, int plan) throws Exception {
        User user = withVehicle(name, model);
        // The plan id goes as a string, and the token comes from a paying billing handler. Status
        // 201 confirms the plan was created before any screen reads it.
        assertEquals(201, api().setSubscription(auth(user), json("{\"subscription\":{\"plan_id\":\"" + plan + "\"},\"token\":\"" + paidToken() + "\"}")).execute().code());
        return user;
    }

    private User withVehicle(String name, int model) throws Exception {
        User user = signedIn(name);
        // vehicle_id selects the model, which changes the plans offered: model 13 hides one plan
        // that a logged-out user sees.
        assertEquals(201, api().setVehicles(auth(user), json("{\"vehicle\":{\"brand_id\":1,\"vehicle_id\":" + model + ",\"identifier\":\"ABC1D23\",\"year\":\"2020\"}}")).execute().code());
        return user;
    }

    /** Books the plan's first service at the next free hour of the Pinheiros wash. */
    private void book(User user, String service) throws Exception {
        // Company 3 is the Pinheiros wash. Unlike AgendaJobsTest.book, the calendar is walked in
        // order, so the earliest free hour is taken.
        Company company = api().getCompany(auth(user), "3").execute().body();
        for (cData day : company.getCalendar()) {
            for (Hour hour : day.getHours()) {
                if (hour.getAvailable()) {
                    // No extras are sent, so the token is "0" and no charge is involved.
                    assertEquals(201, api().setAgendar(auth(user), json("{\"schedule\":{\"company_id\":\"3\",\"services_ids\":[\"" + service
                            + "\"],\"date\":\"" + hour.getDatetime() + "\"},\"token\":\"0\"}")).execute().code());
                    return;
                }
            }
        }
        throw new AssertionError("no free hour");
    }

    // ---- jobs ----

    @Test
    public void homeLoggedOutShowsNearbyWashesPublicPlansAndEntrar() {
        MainActivity activity = home();
        GoogleMap map = map(activity);
        // Camera centred on the location simulated in AppTest, at zoom 11.
        assertEquals(new LatLng(-23.5614, -46.6559), map.getCameraPosition().target);
        assertEquals(11f, map.getCameraPosition().zoom, 0);
        assertEquals(NEARBY, markers(activity));
        RecyclerView plans = activity.findViewById(R.id.list);
        idleUntil(() -> plans.getAdapter().getItemCount() == 4);
        // Four rows: the title header followed by three plans.
        assertEquals(List.of("Planos AppWash", "Básico", "Completo", "Premium SUV"), rows(plans, R.id.name));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Entrar", nav.getMenu().findItem(R.id.logout).getTitle().toString());
        // a plan needs a login
        plans.getChildAt(1).performClick();
        // The toast and the login screen both follow a plan tap while logged out.
        assertEquals("É necessário estar logado!", toastText());
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void homeLoggedInShowsNameAndPlansForTheVehicle() throws Exception {
        // With model 13 the list has three rows: the header plus two plans, one fewer than logged
        // out.
        User user = withVehicle("Ana Lima", 13);
        MainActivity activity = home();
        RecyclerView plans = activity.findViewById(R.id.list);
        idleUntil(() -> plans.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Planos AppWash", "Completo", "Premium SUV"), rows(plans, R.id.name));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ana Lima", ((TextView) header.findViewById(R.id.nome)).getText().toString());
        assertEquals(user.getEmail(), ((TextView) header.findViewById(R.id.email)).getText().toString());
        // Row 2 is the second plan after the header; it opens the card screen with that plan as a
        // parcel.
        plans.getChildAt(2).performClick();
        Intent card = next(activity);
        assertEquals(CreditCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Premium SUV", ((Plan) card.getParcelableExtra("plan")).getName());
    }

    @Test
    public void searchFramesResultsAndCloseClearsIt() {
        // the window gains focus as on a device
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        idleUntil(() -> markers(activity).size() > 0);
        GoogleMap map = map(activity);
        search(activity, "pinheiros");
        // The search narrows the markers to one wash and moves the camera to that wash's
        // coordinates.
        idleUntil(() -> markers(activity).equals(List.of("Brilho Total Pinheiros")));
        assertEquals(new LatLng(-23.5660, -46.6830), map.getCameraPosition().target);
        search(activity, "nada por aqui");
        // A query with no results shows a dialog but keeps the previous results on the map.
        idleUntilDialog("Sua busca não retornou resultados.");
        assertEquals(List.of("Brilho Total Pinheiros"), markers(activity));
        // the close icon shows at the next layout while the field holds text
        View close = activity.findViewById(R.id.close);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, close.getVisibility());
        click(close);
        // Close clears the field, hides itself and reloads the nearby washes around the device
        // location, recentring there.
        assertEquals("", ((EditText) activity.findViewById(R.id.search)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.close).getVisibility());
        idleUntil(() -> markers(activity).containsAll(NEARBY));
        assertEquals(new LatLng(-23.5614, -46.6559), map.getCameraPosition().target);
    }

    @Test
    public void markerOpensCompanyScreenWhoseButtonAsksForLogin() {
        MainActivity activity = home();
        tapMarker(activity, "Lava Rápido Paulista");
        Intent intent = next(activity);
        assertEquals(CompanyActivity.class.getName(), intent.getComponent().getClassName());
        // the company's own marker needs no location permission
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Built from the same intent the marker tap started, so the company extra is the one the
        // map passed.
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
        assertEquals("Lava Rápido Paulista", ((TextView) company.findViewById(R.id.name)).getText().toString());
        assertEquals("Avenida Paulista, 1500 - Bela Vista, São Paulo - SP", ((TextView) company.findViewById(R.id.textView3)).getText().toString());
        // Rating is shown with two decimals, followed by the review count in parentheses.
        assertEquals("4.50 (3 avaliações)", ((TextView) company.findViewById(R.id.rating)).getText().toString());
        // Picasso fits the picture at the next frame
        idleUntil(() -> {
            // Each check advances the clock by 20 ms so pending frame callbacks can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return ((ImageView) company.findViewById(R.id.picture)).getDrawable() != null;
        });
        // The company screen's map shows only that wash, centred on its coordinates.
        idleUntil(() -> markers(company).equals(List.of("Lava Rápido Paulista")));
        assertEquals(new LatLng(-23.5614, -46.6559), map(company).getCameraPosition().target);
        // Logged out, the booking button leads to login rather than the agenda.
        click(company.findViewById(R.id.agendar));
        assertEquals(LoginActivity.class.getName(), next(company).getComponent().getClassName());
    }

    @Test
    public void planUsageShowsPlanProgressAlertAndBookings() throws Exception {
        // Plan 2 on model 13, with one booking of service 1, so one of the plan's services is
        // used.
        User user = withPlan("Bruno Dias", 13, 2);
        book(user, "1");
        MainActivity activity = home();
        // Example: the bar's max is 4 and its progress 1, so 4 − 1 = 3 services remain, as the
        // alert says.
        idleUntilDialog("Ainda restam 3 serviço(s) em seu plano.\nSe ainda não agendou, aproveite e faça um agendamento agora mesmo!");
        assertEquals("Completo", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("R$89,90", ((TextView) activity.findViewById(R.id.value)).getText().toString());
        assertEquals("Duas lavagens simples e duas completas por mês.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        RoundCornerProgressBar bar = activity.findViewById(R.id.roundCornerProgressBar);
        assertEquals(1f, bar.getProgress(), 0);
        assertEquals(4f, bar.getMax(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myusage).getVisibility());
        RecyclerView list = activity.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Brilho Total Pinheiros"), rows(list, R.id.name));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The subscribe entry stays hidden while a plan is active.
        assertFalse(nav.getMenu().findItem(R.id.assinar).isVisible());
    }

    @Test
    public void cancellingThePlanReloadsHomeWithoutIt() throws Exception {
        // Plan 3 with nothing booked, so all 4 services remain; the cancel alert below warns they
        // will be lost.
        User user = withPlan("Carla Reis", 13, 3);
        MainActivity activity = home();
        idleUntil(() -> "Premium SUV".equals(((TextView) activity.findViewById(R.id.name)).getText().toString()));
        click(activity.findViewById(R.id.cancelar));
        assertEquals("Ainda restam 4 serviço(s) em seu plano.\nVocê irá perder esses serviços se cancelar seu plano agora.\nDeseja continuar?", dialogText());
        pressPositive();
        // Confirming cancels on the server, then finishes the activity and starts the home screen
        // again.
        idleUntil(activity::isFinishing);
        Intent again = next(activity);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The server answers 404 once the subscription is gone.
        assertEquals(404, api().getSubscription(auth(user)).execute().code());
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        RecyclerView plans = reloaded.findViewById(R.id.list);
        idleUntil(() -> plans.getAdapter().getItemCount() == 3);
        // The reloaded home hides the usage panel and shows the subscribe entry again.
        assertEquals(View.GONE, reloaded.findViewById(R.id.myusage).getVisibility());
        assertTrue(((NavigationView) reloaded.findViewById(R.id.nav_view)).getMenu().findItem(R.id.assinar).isVisible());
    }

    @Test
    public void aboutOpensForEveryone() throws Exception {
        MainActivity out = home();
        drawer(out, R.id.sobre);
        Intent about = next(out);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Sobre", screen.getSupportActionBar().getTitle().toString());
        // Storing a session makes the next home screen a logged-in one; the about entry opens
        // there too.
        signedIn("Davi Melo");
        MainActivity in = home();
        drawer(in, R.id.sobre);
        assertEquals(AboutActivity.class.getName(), next(in).getComponent().getClassName());
    }

    // ---- rules ----

    @Test
    public void draggingReloadsWashesAroundTheNewCentreExceptDuringASearch() {
        MainActivity activity = home();
        GoogleMap map = map(activity);
        // Dragging the camera reloads washes around the new centre, bringing in one far from the
        // start.
        map.dragTo(new LatLng(-23.4628, -46.5333));
        idleUntil(() -> markers(activity).contains("Lava Jato Guarulhos"));
        search(activity, "mooca");
        idleUntil(() -> markers(activity).equals(List.of("Eco Wash Mooca")));
        // A drag while a search is active does not reload. After close, the nearby set returns
        // without the dragged-to wash, because close reloads around the device location.
        map.dragTo(new LatLng(-23.4628, -46.5333));
        click(activity.findViewById(R.id.close));
        idleUntil(() -> markers(activity).containsAll(NEARBY));
        assertFalse(markers(activity).contains("Lava Jato Guarulhos"));
    }

    @Test
    public void companyButtonFollowsThePlan() throws Exception {
        withVehicle("Edu Prado", 11);
        // A vehicle without a plan sends the booking button to the plans screen, while a plan
        // sends it to the agenda.
        assertEquals(PlansActivity.class.getName(), next(tapAgendar(loadedHome())).getComponent().getClassName());
        withPlan("Fabi Souza", 11, 1);
        assertEquals(AgendaActivity.class.getName(), next(tapAgendar(loadedHome())).getComponent().getClassName());
        // every service of the plan booked: no consumption alert, nothing left to schedule
        User full = withPlan("Gil Torres", 11, 1);
        // Two bookings of service 1 use up plan 1 on model 11.
        book(full, "1");
        book(full, "1");
        MainActivity home = loadedHome();
        assertNull(dialogText());
        CompanyActivity company = tapAgendar(home);
        // No screen starts; a dialog explains that the plan has nothing left to book.
        assertNull(next(company));
        assertEquals("Seu plano não tem nenhum serviço disponível!", dialogText());
    }

    /** Home for the stored user once its plans, or its plan and bookings, are loaded. */
    private MainActivity loadedHome() {
        MainActivity activity = home();
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits for either case: with a plan the adapter becomes RecycleBottomAdapter, and without
        // one the plan list fills beyond its header.
        idleUntil(() -> list.getAdapter() instanceof RecycleBottomAdapter || list.getAdapter().getItemCount() > 1);
        return activity;
    }

    /** Opens the Paulista wash from the map and taps its button. */
    private static CompanyActivity tapAgendar(MainActivity home) {
        tapMarker(home, "Lava Rápido Paulista");
        // The company screen is built from the intent the marker tap started, then its booking
        // button is tapped.
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, next(home)).setup().get();
        click(company.findViewById(R.id.agendar));
        return company;
    }

    @Test
    public void withoutLocationHomeAsksForGps() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clears the last known location of every provider, so home starts with no location at
        // all.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        MainActivity unlocated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a location, home asks for GPS instead of loading nearby washes.
        idleUntilDialog("Habilite seu GPS para utilizar o aplicativo.");
        ShadowDialog.getLatestDialog().dismiss();
        // a search still frames its results
        search(unlocated, "pinheiros");
        idleUntil(() -> markers(unlocated).equals(List.of("Brilho Total Pinheiros")));
        assertEquals(new LatLng(-23.5660, -46.6830), map(unlocated).getCameraPosition().target);
        // With location permission denied, the same GPS dialog appears and no markers load at all.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilDialog("Habilite seu GPS para utilizar o aplicativo.");
        assertTrue(markers(activity).isEmpty());
    }
}
