/*
 * Robolectric tests that drive the plan pager screens and the card payment screen against the
 * local test server from AppTest, with billing answered by a handler set in the test. Small
 * helpers open screens, wait for dialogs, search view trees and pick spinner items; choose() and
 * pay() build on them, and subscribed() chains sign-in, billing, plan choice, payment, the success
 * alert and home into one ready state. A user must be signed in before any screen or
 * serverSubscription() call, since both read the stored authorization, and paying() must be
 * installed before a card is submitted for the payment to go through.
 */
package br.com.talviro.appwash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;
import br.com.talviro.appwash.view.plans.PlansFromMenuActivity;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 and 10: choosing a plan in the cycling pager, and subscribing to it by card.
 */
public class PlanJobsTest extends AppTest {

    /**
     * Both plan screens must show this exact text when a user with an active plan, or a screen
     * opened with the "changed" extra, taps submit; dialogText() compares it verbatim.
     */
    private static final String CHANGE = "Você já tem um plano ativo. Para trocar de plano, você deve cancelar seu plano atual.";

    /** Test code only: a billing service that takes every card sent with its number and code. */
    private void paying() {
        // The handler reads the JSON body, takes its "data" object and answers 200 with the token
        // id "tok_paid" when both "number" and "verification_value" keys are present, otherwise
        // 422 with an errors body.
        server.setBilling(exchange -> {
            JsonObject card = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
            // Only the keys' presence is checked, so any values, including empty ones, count as
            // valid.
            boolean valid = card.has("number") && card.has("verification_value");
            byte[] body = (valid ? "{\"id\":\"tok_paid\",\"method\":\"credit_card\"}" : "{\"errors\":\"invalid\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // With HttpExchange the status and the exact body length must be sent before the body
            // is written, and close() ends the exchange.
            exchange.sendResponseHeaders(valid ? 200 : 422, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * setup() takes the activity through create, start and resume so its views and first requests
     * exist before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the plans and for the screen's own "Buscando dados..." dialog, shown from a thread. */
    private static HorizontalInfiniteCycleViewPager plansShown(Activity screen) {
        HorizontalInfiniteCycleViewPager pager = screen.findViewById(R.id.list);
        // ShadowDialog keeps dialogs from every screen opened so far in the test, so matching the
        // dialog's base context to this screen stops an earlier screen's loading dialog from
        // ending the wait too soon.
        idleUntil(() -> pager.getAdapter() != null && ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                ((ContextWrapper) d.getContext()).getBaseContext() == screen && d instanceof ProgressDialog
                        && "Buscando dados...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))));
        return pager;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search: the root itself is checked first, then each child subtree in
     * order, and null comes back when nothing matches.
     */
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test is part of the loop condition, so a leaf view skips the loop and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the picker dialog and taps the item with the given label. */
    private static void pick(SearchableSpinner spinner, String label) {
        click(spinner);
        // Relies on the picker opened by click() being the latest dialog; its first ListView holds
        // the choices.
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // There is no break, so every position whose item equals the label is clicked; for
            // "08" that is a single month entry.
            if (label.equals(items.getItemAtPosition(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        idleUntil(() -> true);
        // Confirms the click reached the spinner rather than only closing the picker.
        assertEquals(label, spinner.getSelectedItem());
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast throws; the idle afterwards lets the
     * button's handler run before the test goes on.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** The plan screen after sign-up: swipes to the named plan and submits it. */
    private static Intent choose(String name) {
        PlansActivity screen = open(PlansActivity.class, new Intent());
        HorizontalInfiniteCycleViewPager pager = plansShown(screen);
        // Each page is shown and submitted in turn, and each submit's started intent is consumed;
        // for "Completo" at index 1 the first intent carries another plan and the second is
        // returned. With no match an AssertionError names the plan.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            idleUntil(() -> true);
            click(screen.findViewById(R.id.submit));
            Intent card = shadowOf(screen).getNextStartedActivity();
            if (name.equals(((Plan) card.getParcelableExtra("plan")).getName())) {
                return card;
            }
        }
        throw new AssertionError("no plan " + name);
    }

    /** Fills the card form as a user does and pays. */
    private static void pay(CreditCardActivity screen, String number, String holder) {
        // Fields are filled in form order with a fixed expiry of 08/2030 and code 123, so callers
        // only vary number and holder.
        type(screen.findViewById(R.id.cc), number);
        pick(screen.findViewById(R.id.mes), "08");
        pick(screen.findViewById(R.id.ano), "2030");
        type(screen.findViewById(R.id.name), holder);
        type(screen.findViewById(R.id.cvc), "123");
        click(screen.findViewById(R.id.submit));
    }

    /** A new user who bought the named plan through the card screen, back on home. */
    private void subscribed(String user, String plan) throws Exception {
        signedIn(user);
        paying();
        // paying() is set before the card is submitted so the billing handler accepts it and the
        // purchase completes.
        CreditCardActivity screen = open(CreditCardActivity.class, choose(plan));
        pay(screen, "4111111111111111", user);
        idleUntilDialog("Pagamento realizado com sucesso!");
        // The handler set by paying() is cleared once the purchase is done, before the alert is
        // confirmed.
        server.setBilling(null);
        ok();
        // Home is opened from the intent the card screen started after OK, and the wait ends once
        // its R.id.name view shows the bought plan's name.
        TextView usage = open(MainActivity.class, shadowOf(screen).getNextStartedActivity()).findViewById(R.id.name);
        idleUntil(() -> plan.equals(usage.getText().toString()));
    }

    /** The stored user's active subscription on the server, or null. */
    private Subscription serverSubscription() throws Exception {
        // Builds the same "Token token=" header the app sends from the stored authorization and
        // calls synchronously; Retrofit's body() is null when the server answers with a
        // non-success status.
        String token = "Token token=" + new Utils().getSharedAuth(app).getAuthorization();
        return new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class)
                .getSubscription(Collections.singletonMap("Authorization", token)).execute().body();
    }

    @Test
    public void drawerPlansListsThePlansAndSubmitOpensTheCardScreenWithTheOneShown() throws Exception {
        signedIn("Ana Plano");
        MainActivity home = open(MainActivity.class, new Intent());
        // Calls the navigation handler directly with the plan menu item instead of opening the
        // drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.plan));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlansFromMenuActivity.class.getName(), next.getComponent().getClassName());

        PlansFromMenuActivity screen = open(PlansFromMenuActivity.class, next);
        HorizontalInfiniteCycleViewPager pager = plansShown(screen);
        assertEquals("ASSINAR", text(screen, R.id.textView6));
        // The server offers three plans; index 1 is "Completo" at R$89,90.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idleUntil(() -> true);
        View page = pager.getChildAt(1);
        assertEquals("Completo", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("R$89,90", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertFalse(((TextView) page.findViewById(R.id.description)).getText().toString().isEmpty());
        // The cycling pager's positions wrap, so getRealItem() confirms that the shown page maps
        // back to plan 1.
        assertEquals(1, pager.getRealItem());
        ImageView picture = page.findViewById(R.id.picture);
        Drawable placeholder = picture.getDrawable();
        // Picasso hands finished pictures on in batches after a short delay: time passes meanwhile.
        idleUntil(() -> {
            // Each poll moves the main looper clock 250 ms so Picasso's delayed delivery can run;
            // the wait ends when the picture is a bitmap other than the placeholder captured
            // before.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() instanceof BitmapDrawable && picture.getDrawable() != placeholder;
        });

        click(screen.findViewById(R.id.submit));
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreditCardActivity.class.getName(), card.getComponent().getClassName());
        Plan chosen = card.getParcelableExtra("plan");
        assertEquals("Completo", chosen.getName());
        // The plan's picture path must point at the local test server.
        assertTrue(chosen.getPath().startsWith("http://127.0.0.1:8089/"));
    }

    @Test
    public void unpaidCardOrMadeUpTokenBuysNothing() throws Exception {
        signedIn("Bruno Cartao");
        // No billing handler is set here, so the payment below must fail. The card screen shows
        // the price as "49.90", not in the pager's "R$" format.
        CreditCardActivity screen = open(CreditCardActivity.class, choose("Básico"));
        assertEquals("Básico", text(screen, R.id.plname));
        assertEquals("49.90", text(screen, R.id.value));
        pay(screen, "4111111111111111", "bruno cartao");
        // The form groups the number in fours and upper-cases the holder as they are typed.
        assertEquals("4111 1111 1111 1111", text(screen, R.id.cc));
        assertEquals("BRUNO CARTAO", text(screen, R.id.name));
        idleUntilDialog("Not a valid credit card");
        // A refused payment stores no card on the device and no subscription on the server.
        assertNull(new Utils().getCreditCard(app));
        assertNull(serverSubscription());
        // Even with billing paying, a token it never issued is refused.
        paying();
        String token = "Token token=" + new Utils().getSharedAuth(app).getAuthorization();
        // A direct subscription call with a token the billing handler never issued is answered
        // with 422.
        assertEquals(422, new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class).setSubscription(Collections.singletonMap("Authorization", token),
                RequestBody.create(MediaType.parse("application/json"), "{\"subscription\":{\"plan_id\":1},\"token\":\"tok_made_up\"}")).execute().code());
        assertNull(serverSubscription());
    }

    @Test
    public void paidCardSubscribesAndHomeShowsThePlan() throws Exception {
        signedIn("Carla Paga");
        paying();
        CreditCardActivity screen = open(CreditCardActivity.class, choose("Completo"));
        pay(screen, "5555666677778884", "carla paga");
        idleUntilDialog("Pagamento realizado com sucesso!");
        // The stored card keeps the number's spacing, and the picked month "08" is stored as "8".
        assertEquals("5555 6666 7777 8884", new Utils().getCreditCard(app).getNumber());
        assertEquals("8", new Utils().getCreditCard(app).getMonth());
        // Plan id "2" is the server's id for "Completo".
        assertEquals("2", serverSubscription().getPlan_id());
        ok();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        MainActivity home = open(MainActivity.class, next);
        TextView usage = home.findViewById(R.id.name);
        idleUntil(() -> "Completo".equals(usage.getText().toString()));
    }

    @Test
    public void anActivePlanOrChangedTurnsSubmitIntoTheChangePlanAlert() throws Exception {
        // With Básico active, the menu screen labels submit "TROCAR" and shows the change alert
        // instead of opening the card screen.
        subscribed("Davi Troca", "Básico");
        PlansFromMenuActivity menu = open(PlansFromMenuActivity.class, new Intent());
        plansShown(menu);
        assertEquals("TROCAR", text(menu, R.id.textView6));
        click(menu.findViewById(R.id.submit));
        assertEquals(CHANGE, dialogText());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The "changed" extra alone also gives the alert, and OK here leads to home.
        PlansActivity changed = open(PlansActivity.class, new Intent().putExtra("changed", true));
        plansShown(changed);
        click(changed.findViewById(R.id.submit));
        assertEquals(CHANGE, dialogText());
        ok();
        assertEquals(MainActivity.class.getName(), shadowOf(changed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedWithAnActivePlanDeletesTheOldSubscriptionBeforeBuying() throws Exception {
        subscribed("Eva Nova", "Básico");
        // The old subscription code is kept to prove a new subscription replaces it.
        String old = serverSubscription().getCode();
        paying();
        CreditCardActivity screen = open(CreditCardActivity.class, choose("Completo").putExtra("changed", true));
        // The card bought with stays on the device and fills the form.
        assertEquals("4111 1111 1111 1111", text(screen, R.id.cc));
        assertEquals("EVA NOVA", text(screen, R.id.name));
        // Only the security code is typed; number, holder and expiry come from the card stored by
        // the first purchase.
        type(screen.findViewById(R.id.cvc), "321");
        click(screen.findViewById(R.id.submit));
        idleUntilDialog("Pagamento realizado com sucesso!");
        Subscription now = serverSubscription();
        assertEquals("2", now.getPlan_id());
        // A different code shows the old subscription was not reused, and the device's stored
        // subscription must match the new one.
        assertFalse(old.equals(now.getCode()));
        assertEquals(now.getCode(), new Utils().getSharedSubs(app).getCode());
    }

    @Test
    public void emptyCardFieldOrEmptyPlanListIsRefused() throws Exception {
        signedIn("Fabio Vazio");
        CreditCardActivity card = open(CreditCardActivity.class, choose("Básico"));
        // Expiry and holder are left empty, which is enough for the form to refuse.
        type(card.findViewById(R.id.cc), "4111111111111111");
        type(card.findViewById(R.id.cvc), "123");
        click(card.findViewById(R.id.submit));
        assertEquals("Preencha todos os campos!", dialogText());

        PlansActivity plans = open(PlansActivity.class, new Intent());
        // onSuccess is called with an empty list directly, so the empty-plan alert and finish can
        // be tested without the server.
        plans.onSuccess(new ArrayList<>());
        assertEquals("Nenhum plano disponível.", dialogText());
        assertTrue(plans.isFinishing());
        PlansFromMenuActivity menu = open(PlansFromMenuActivity.class, new Intent());
        menu.onSuccess(new ArrayList<>());
        assertEquals("Nenhum plano disponível.", dialogText());
        assertTrue(menu.isFinishing());

        // with no plans loaded, after a refused request, submit does nothing
        new Utils().setShared(app, new Gson().fromJson("{\"authorization\":\"expired\"}", User.class));
        for (Class<? extends Activity> screen : List.of(PlansActivity.class, PlansFromMenuActivity.class)) {
            // Only dialogs shown after this screen opens are searched, so the refusal alert from
            // the previous screen cannot satisfy the wait.
            int shown = ShadowDialog.getShownDialogs().size();
            Activity failed = open(screen, new Intent());
            // the loading dialog may show before or after the refusal
            idleUntil(() -> ShadowDialog.getShownDialogs().stream().skip(shown)
                    .anyMatch(d -> "Acesso não autorizado.".equals(messageOf(d))));
            // With no plans loaded, submit must start no activity.
            click(failed.findViewById(R.id.submit));
            assertNull(shadowOf(failed).getNextStartedActivity());
        }
    }
}
