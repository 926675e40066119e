/*
 * Drives the booking screens end to end against the local server that AppTest starts. planUser
 * creates an account with a vehicle and a paid plan and stores it in shared preferences, and it
 * must run before any screen is built. book reserves slots straight through the API, while
 * pickSlot walks from the company screen through the day and hour grids to the confirmation
 * screen. Each test checks the screens, then confirms the result both on the server
 * (getAgendasBottom) and in the stored user's schedules. The billed list records the requests the
 * billing handler receives, in arrival order, for the extras payment test.
 */
package br.com.talviro.appwash;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.adapter.RecycleBottomAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.cData;
import br.com.talviro.appwash.model.Hour;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.agenda.AgendaActivity;
import br.com.talviro.appwash.view.agenda.AgendaListActivity;
import br.com.talviro.appwash.view.agenda.ConfirmationActivity;
import br.com.talviro.appwash.view.agenda.HistoricoActivity;
import br.com.talviro.appwash.view.company.CompanyActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardExtraActivity;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 to 15: scheduling a wash, paying extras, cancelling bookings and the history. */
public class AgendaJobsTest extends AppTest {

    /**
     * Entries are "path body" strings, so index 0 is the first billing request and index 1 the
     * second. The list is synchronized because the billing handler appends to it while the test
     * thread reads it.
     */
    private final List<String> billed = Collections.synchronizedList(new ArrayList<>());
    /**
     * Replaced by the server's latest copy each time storeMe runs, so it tracks bookings made
     * during the test.
     */
    private User user;
    /**
     * Built once in planUser from the account's token; every API call in this class sends it.
     */
    private Map<String, String> head;

    /**
     * Builds a new client on each call through the app's own ApiManager, so test requests use the
     * same endpoint and converters as the screens.
     */
    private RequestInterfaceUser api() {
        return new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class);
    }

    private static RequestBody json(String s) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
    }

    /** A new account with a vehicle and the plan "Completo", stored as the home screen stores it. */
    private void planUser(String name) throws Exception {
        // signedIn has already stored a session; the header below is derived from the token it
        // returned.
        user = signedIn(name);
        head = Collections.singletonMap("Authorization", "Token token=" + user.getAuthorization());
        api().setVehicles(head, json("{\"vehicle\":{\"brand_id\":1,\"vehicle_id\":12,\"identifier\":\"ABC1D23\",\"year\":\"2020\"}}")).execute();
        // The subscription must be paid, so paidToken briefly installs a paying billing handler to
        // obtain a token. The response is stored the same way the home screen stores it.
        new Utils().setShared(app, api().setSubscription(head, json("{\"subscription\":{\"plan_id\":2},\"token\":\"" + paidToken() + "\"}")).execute().body());
        // Re-reads the account so the stored user carries the vehicle and the plan, not just the
        // fields returned at signup.
        storeMe();
    }

    private void storeMe() throws Exception {
        User me = api().getMe(head).execute().body();
        new Utils().setShared(app, me);
        user = me;
    }

    private Company company(int id) throws Exception {
        return api().getCompany(head, String.valueOf(id)).execute().body();
    }

    /** Books the first free hour of company 1's last open day through the API. */
    private AgendaRequest book(String extras) throws Exception {
        // The calendar is fetched fresh on each call, so reversing it in place affects only this
        // lookup. It makes the last open day the first one tried, matching pickSlot's choice of
        // the last free day.
        List<cData> days = company(1).getCalendar();
        Collections.reverse(days);
        for (cData d : days) {
            for (Hour h : d.getHours()) {
                if (h.getAvailable()) {
                    // Example: book("") sends extras_ids [] with token "0", while book("\"101\"")
                    // sends ["101"] with a paid token. So a charge is only requested when extras
                    // are present.
                    String body = "{\"schedule\":{\"company_id\":\"1\",\"services_ids\":[\"1\"],\"extras_ids\":[" + extras
                            + "],\"date\":\"" + h.getDatetime() + "\"},\"token\":\"" + (extras.isEmpty() ? "0" : paidToken()) + "\"}";
                    AgendaRequest booked = api().setAgendar(head, json(body)).execute().body();
                    // Refreshes the stored user so its schedules include the new booking, which
                    // the home and list screens compare against.
                    storeMe();
                    return booked;
                }
            }
        }
        // Reached only when no day has any available hour; the test fails instead of returning
        // null.
        throw new AssertionError("no free hour");
    }

    /** The last row of the view type (0 unavailable, 1 selected, 2 free), or -1. */
    private static int lastOfType(RecyclerView list, int type) {
        // The adapter is attached and filled only after the server answers, so reading it earlier
        // could throw or see zero rows.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Scans from the end, so the highest matching position wins. For example, view types [2,
        // 0, 2, 1] with type 2 give 2, and type 3 gives -1.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            if (list.getAdapter().getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    /** The row at the position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates holders only for rows it has laid out. Scrolling, then measuring
        // at 1080 wide and up to 1920 tall, guarantees a holder exists for the position; without
        // the layout pass, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        click(row(list, position));
    }

    private static void tap(RecyclerView list, int position, int button) {
        click(row(list, position).findViewById(button));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Asserts the class before building, so a wrong screen fails here rather than during
        // setup. The activity is built from the same intent, so its extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the company screen to the confirmation screen, with the last free day and hour. */
    private ConfirmationActivity pickSlot() throws Exception {
        // The company comes from the API and goes in as the "company" extra, the same shape the
        // map screen passes.
        CompanyActivity companyScreen = Robolectric.buildActivity(CompanyActivity.class,
                new Intent(app, CompanyActivity.class).putExtra("company", company(1))).setup().get();
        click(companyScreen.findViewById(R.id.agendar));
        AgendaActivity agenda = next(companyScreen, AgendaActivity.class);
        RecyclerView days = agenda.findViewById(R.id.listData);
        // Type 2 marks a free row, so this picks the last free day, then the last free hour of the
        // grid that day loads.
        tap(days, lastOfType(days, 2));
        RecyclerView hours = agenda.findViewById(R.id.listHour);
        tap(hours, lastOfType(hours, 2));
        // The service spinner starts on the plan's simple wash, and the confirmation screen later
        // shows the same label.
        assertEquals("Lavagem simples", ((Spinner) agenda.findViewById(R.id.service)).getSelectedItem().toString());
        click(agenda.findViewById(R.id.submit));
        return next(agenda, ConfirmationActivity.class);
    }

    private static void pick(Spinner spinner, int position) {
        // In dialog mode the spinner opens an alert. Its list is the second child of the first
        // child of the custom panel, and performItemClick selects by that position.
        spinner.performClick();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ((ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(1)).performItemClick(null, position, position);
    }

    private void fillCard(CreditCardExtraActivity card) {
        type(card.findViewById(R.id.cc), "4111111111111111");
        type(card.findViewById(R.id.cvc), "123");
        type(card.findViewById(R.id.name), "BIA MARIA EXTRA");
        // The month is picked by zero-based position: position 2 reaches the billing request as
        // "month":"3", as the extras test asserts.
        pick(card.findViewById(R.id.mes), 2);
    }

    private static CheckBox extra(ConfirmationActivity confirm, int row) {
        ListView list = confirm.findViewById(R.id.list);
        // Rows load asynchronously, and tests touch rows 0 and 1, so at least two children must
        // exist. getChildAt counts visible children, which match positions only while the list is
        // scrolled to the top.
        idleUntil(() -> list.getChildCount() > 1);
        return list.getChildAt(row).findViewById(R.id.check);
    }

    @Test
    public void schedulesAWashFromTheCompanyScreen() throws Exception {
        planUser("Bia Agenda");
        ConfirmationActivity confirm = pickSlot();
        assertEquals("Lava Rápido Paulista", ((TextView) confirm.findViewById(R.id.name)).getText().toString());
        assertEquals("(11) 3251-1000", ((TextView) confirm.findViewById(R.id.tel)).getText().toString());
        assertEquals("Lavagem simples", ((TextView) confirm.findViewById(R.id.type)).getText().toString());
        // The time shows as two digits, "h", two digits, and the date as a day number, " de ", and
        // a month word.
        assertTrue(((TextView) confirm.findViewById(R.id.value)).getText().toString().matches("\\d\\dh\\d\\d"));
        assertTrue(((TextView) confirm.findViewById(R.id.date)).getText().toString().matches("\\d+ de \\S+"));
        click(confirm.findViewById(R.id.submit));
        // Submit posts the booking asynchronously, so the test waits until the stored user holds
        // exactly one schedule before checking navigation.
        idleUntil(() -> new Utils().getSharedAuth(app).getSchedules().size() == 1);
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, api().getAgendasBottom(head).execute().body().size());
    }

    @Test
    public void paysExtrasByCardThenBooks() throws Exception {
        planUser("Caio Extra");
        // Answers the token path with id tok_paid and every other path with an empty object,
        // recording each request first. close() ends the exchange so the app's call returns.
        server.setBilling(ex -> {
            String path = ex.getRequestURI().getPath();
            billed.add(path + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = (path.endsWith("/payment_token") ? "{\"id\":\"tok_paid\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        ConfirmationActivity confirm = pickSlot();
        TextView total = confirm.findViewById(R.id.total);
        click(extra(confirm, 0));
        click(extra(confirm, 1));
        // With both extras ticked the total is R$25,00, and unticking the second leaves R$15,00.
        // So the first extra costs 15 and the second 10.
        assertEquals("R$25,00", total.getText().toString());
        click(extra(confirm, 1));
        assertEquals("R$15,00", total.getText().toString());
        // With an extra selected, submit opens the card screen instead of booking directly; the
        // card screen shows the same R$15,00.
        click(confirm.findViewById(R.id.submit));
        CreditCardExtraActivity card = next(confirm, CreditCardExtraActivity.class);
        assertEquals("R$15,00", ((TextView) card.findViewById(R.id.value)).getText().toString());
        fillCard(card);
        click(card.findViewById(R.id.submit));
        idleUntil(() -> new Utils().getSharedAuth(app).getSchedules().size() == 1);
        // The first request is the card token, with the typed name split on its last space into
        // first and last names. The second is the charge, carrying the issued token and the
        // extra's name.
        assertTrue(billed.get(0), billed.get(0).contains("\"first_name\":\"BIA MARIA\",\"last_name\":\"EXTRA\"") && billed.get(0).contains("\"month\":\"3\""));
        assertTrue(billed.get(1), billed.get(1).startsWith("/iugu/v1/charge") && billed.get(1).contains("tok_paid") && billed.get(1).contains("Cera"));
        AgendaRequest booked = api().getAgendasBottom(head).execute().body().get(0);
        assertEquals("Cera", booked.getExtras().get(0).getName());
        assertEquals(MainActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidCardShowsTheErrorAndBooksNothing() throws Exception {
        // No billing handler is installed here (payNothing clears it after each test), so the card
        // token request fails.
        planUser("Duda Unpaid");
        ConfirmationActivity confirm = pickSlot();
        click(extra(confirm, 0));
        click(confirm.findViewById(R.id.submit));
        CreditCardExtraActivity card = next(confirm, CreditCardExtraActivity.class);
        // Submitting the empty card form shows the form error dialog before any request is made.
        click(card.findViewById(R.id.submit));
        assertEquals(card.getString(R.string.formError), dialogText());
        fillCard(card);
        click(card.findViewById(R.id.submit));
        // The failure text returned by billing surfaces in a dialog, and the checks below confirm
        // nothing was booked on either side.
        idleUntilDialog("Not a valid credit card");
        assertTrue(api().getAgendasBottom(head).execute().body().isEmpty());
        assertTrue(new Utils().getSharedAuth(app).getSchedules().isEmpty());
    }

    @Test
    public void agendaTakesOnlyFreeHoursOfOpenDays() throws Exception {
        planUser("Edu Rules");
        // Takes one slot beforehand, so the grids below contain unavailable hours as well as free
        // ones.
        book("");
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class,
                new Intent(app, AgendaActivity.class).putExtra("company", company(1))).setup().get();
        RecyclerView days = agenda.findViewById(R.id.listData);
        RecyclerView hours = agenda.findViewById(R.id.listHour);
        // The day strip holds 14 days, and the plan offers two services.
        idleUntil(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 14);
        assertEquals(2, ((Spinner) agenda.findViewById(R.id.service)).getCount());
        click(agenda.findViewById(R.id.submit));
        assertEquals("Selecione um horário para prosseguir.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        int open = lastOfType(days, 2);
        tap(days, open);
        // The tapped open day switches to type 1, and its first hour comes back as type 0
        // (unavailable).
        assertEquals(1, days.getAdapter().getItemViewType(open));
        assertEquals(0, hours.getAdapter().getItemViewType(0));
        tap(hours, 0);
        // Tapping an unavailable hour selects nothing: no row has type 1 afterwards.
        assertEquals(-1, lastOfType(hours, 1));
        tap(hours, 1);
        assertEquals(1, hours.getAdapter().getItemViewType(1));
        // a second quick tap, before the grid's next layout, is ignored
        View slot = row(hours, 1);
        slot.performClick();
        slot.performClick();
        assertEquals(1, hours.getAdapter().getItemViewType(1));
        // Tapping an unavailable day leaves the open day highlighted, yet submit asks for an hour
        // again below.
        tap(days, lastOfType(days, 0));
        assertEquals(1, days.getAdapter().getItemViewType(open));
        click(agenda.findViewById(R.id.submit));
        assertEquals("Selecione um horário para prosseguir.", dialogText());
    }

    @Test
    public void cancelsABookingFromTheHomeBottomSheet() throws Exception {
        planUser("Fabi Home");
        book("");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        // The bottom sheet switches to RecycleBottomAdapter once the bookings load; the usage bar
        // then counts the one booked service.
        idleUntil(() -> list.getAdapter() instanceof RecycleBottomAdapter && list.getAdapter().getItemCount() == 1);
        RoundCornerProgressBar usage = home.findViewById(R.id.roundCornerProgressBar);
        idleUntil(() -> usage.getProgress() == 1);
        tap(list, 0, R.id.cancelar);
        // Cancelling updates both the list and the usage bar locally, and the checks below confirm
        // the server and the stored schedules agree.
        idleUntil(() -> list.getAdapter().getItemCount() == 0 && usage.getProgress() == 0);
        assertTrue(api().getAgendasBottom(head).execute().body().isEmpty());
        assertTrue(new Utils().getSharedAuth(app).getSchedules().isEmpty());
    }

    @Test
    public void cancelsABookingFromTheAgendaList() throws Exception {
        planUser("Gil List");
        book("");
        AgendaListActivity agenda = Robolectric.buildActivity(AgendaListActivity.class, new Intent(app, AgendaListActivity.class)).setup().get();
        RecyclerView list = agenda.findViewById(R.id.list);
        // This screen lists two rows for the single booking, and cancelling removes one of them.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        tap(list, 0, R.id.cancelar);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(api().getAgendasBottom(head).execute().body().isEmpty());
        assertTrue(new Utils().getSharedAuth(app).getSchedules().isEmpty());
    }

    @Test
    public void historyFromTheDrawerShowsStatusServicesAndExtras() throws Exception {
        planUser("Hugo History");
        for (int i = 0; i < 10; i++) {
            // Books and cancels at once, ten times, so the history gains ten cancelled entries
            // before the active booking with extra 101.
            api().cancelAgenda(head, book("").getId()).execute();
        }
        book("\"101\"");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.agenda, 0);
        HistoricoActivity history = next(home, HistoricoActivity.class);
        RecyclerView list = history.findViewById(R.id.list);
        // Row 0 is a cancelled entry and row 10 the active booking, whose type joins the service
        // and extra names with ", ".
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Status: Cancelado", ((TextView) row(list, 0).findViewById(R.id.status)).getText().toString());
        View row = row(list, 10);
        assertEquals("Status: Agendado", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("Lavagem simples, Cera", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("Lava Rápido Paulista", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void emptyAgendaClosesBothLists() throws Exception {
        // The account has no plan and no bookings, so each list screen finishes itself and reports
        // the empty agenda in a toast.
        signedIn("Ivo Empty");
        for (Class<? extends Activity> type : List.of(HistoricoActivity.class, AgendaListActivity.class)) {
            Activity screen = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
            idleUntil(screen::isFinishing);
            assertEquals("Agenda vazia.", toastText());
        }
    }
}
