/*
 * Robolectric tests that walk the account flows through the app's screens: login, password
 * recovery, Facebook sign-in, sign-up with CEP lookup and vehicle registration, logout, and the
 * form checks along the way. Tests drive views with type and click and wait with idleUntil for
 * answers that arrive later. They read outcomes from the next started activity, the latest dialog
 * or toast, and the stored user. Addresses from email() differ on each call, and the @After hook
 * logs Facebook out so one test's token does not reach the next.
 */
package br.com.talviro.appwash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.auth.LoginActivity;
import br.com.talviro.appwash.view.auth.SignUpFormActivity;
import br.com.talviro.appwash.view.auth.VehicleRegisterActivity;
import br.com.talviro.appwash.view.auth.ZipcodeActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookSignInActivity;
import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4-8: log in, forgotten password, Facebook login, sign up, log out.
 */
public class AccountJobsTest extends AppTest {

    /**
     * JUnit runs this after each test, including failing ones.
     */
    @After
    public void signOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    private static String email(String name) {
        return name + System.nanoTime() + "@mail.com";
    }

    /**
     * Presses the positive button of the AlertDialog that appeared last; the cast fails if the
     * latest dialog is of another type.
     */
    private static void ok() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Polls the started-activity queue until an intent for the given screen appears and returns
     * it. The one-element array lets the lambda record its find, because captured locals must be
     * effectively final.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i = shadow.getNextStartedActivity();
            // getNextStartedActivity consumes each intent it returns, so an intent for another
            // screen is dropped rather than seen again.
            if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * setup drives the activity through create, start and resume, so its views exist and their
     * listeners are set.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The tests treat a null result as no stored session.
     */
    private User stored() {
        return new Utils().getSharedAuth(app);
    }

    @Test
    public void logInShowsTheUserInTheDrawer() throws Exception {
        User user = signedIn("Ana Lima");
        // Clears any stored session so the login below starts logged out.
        new Utils().clearShared(app);
        LoginActivity activity = login();
        // The spaces around the email check that login still succeeds and stores the bare address.
        type(activity.findViewById(R.id.email), " " + user.getEmail() + " ");
        type(activity.findViewById(R.id.pass), "secret1");
        click(activity.findViewById(R.id.login));
        next(activity, MainActivity.class);
        assertEquals(user.getEmail(), stored().getEmail());
        assertNotNull(stored().getAuthorization());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header is filled in later, so the test waits for the name before checking the
        // email beside it.
        idleUntil(() -> "Ana Lima".equals(((TextView) header.findViewById(R.id.nome)).getText().toString()));
        assertEquals(user.getEmail(), ((TextView) header.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswords() throws Exception {
        User user = signedIn("Bia Costa");
        new Utils().clearShared(app);
        LoginActivity activity = login();
        type(activity.findViewById(R.id.email), user.getEmail());
        // With the password empty the form is refused locally: the loginError text is checked at
        // once, without waiting.
        click(activity.findViewById(R.id.login));
        assertEquals(app.getString(R.string.loginError), dialogText());

        type(activity.findViewById(R.id.pass), "wrong11");
        click(activity.findViewById(R.id.login));
        // A wrong password is refused by the server's answer, so the test waits for the dialog and
        // then checks that nothing was stored.
        idleUntil(() -> dialogText() != null && dialogText().startsWith("Acesso não autorizado"));
        assertNull(stored());
    }

    @Test
    public void forgottenPasswordSendsTheRecoveryMail() throws Exception {
        User user = signedIn("Caio Reis");
        new Utils().clearShared(app);
        LoginActivity activity = login();
        click(activity.findViewById(R.id.forget));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.email), user.getEmail());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success reopens the login screen; the toast confirming the recovery mail is read after
        // that.
        next(activity, LoginActivity.class);
        assertTrue(toastText().startsWith("Dentro de minutos"));
    }

    @Test
    public void forgottenPasswordAsksAgainForAnEmptyMailAndToastsAnUnknownOne() {
        LoginActivity activity = login();
        click(activity.findViewById(R.id.forget));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertEquals("Preencha todos os campos!", toastText());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty email closes the first dialog and shows a new one, so identity is checked as
        // well as visibility.
        assertTrue(again != first && again.isShowing());

        type(again.findViewById(R.id.email), email("nobody"));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An unknown address comes back as the server's message in a toast, not a dialog.
        idleUntil(() -> toastText() != null && toastText().contains("e-mail not found"));
    }

    /** Signs in on the stand-in Facebook screen the login screen opened. */
    private void facebook(LoginActivity activity, String name, String mail) {
        // The Facebook button starts FacebookSignInActivity for a result; that activity is built
        // here from the same intent and driven through its form.
        click(activity.findViewById(R.id.facebook));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookSignInActivity.class.getName(), started.intent.getComponent().getClassName());
        FacebookSignInActivity signIn = Robolectric.buildActivity(FacebookSignInActivity.class, started.intent).setup().get();
        // The form is the first child of the content frame, and its fields are reached by
        // position: 1 is the name and 2 the email.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        type(form.getChildAt(1), name);
        type(form.getChildAt(2), mail);
        // A null mail presses child 4, the path facebookCancelSignsOut uses to end without an
        // account; otherwise child 3 submits the form.
        click(form.getChildAt(mail == null ? 4 : 3));
        // Robolectric does not pass results between activities on its own, so the sign-in's result
        // code and intent are handed back to the login screen here.
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void facebookLoginOfAKnownAccountGoesHome() throws Exception {
        User user = signedIn("Davi Melo");
        new Utils().clearShared(app);
        LoginActivity activity = login();
        // The email belongs to an existing account, so the app logs straight in instead of opening
        // sign-up.
        facebook(activity, "Davi Melo", user.getEmail());
        next(activity, MainActivity.class);
        assertEquals(user.getEmail(), stored().getEmail());
        assertTrue(stored().isFacebook());
    }

    @Test
    public void facebookCancelSignsOut() {
        LoginActivity activity = login();
        // An empty name and a null mail take the cancel path; the toast and the empty store show
        // that nothing was kept.
        facebook(activity, "", null);
        idleUntil(() -> toastText() != null && toastText().startsWith("Não foi possível logar"));
        assertNull(stored());
    }

    @Test
    public void facebookLoginOfANewAccountSignsUpWithoutPassword() {
        String mail = email("eva");
        LoginActivity activity = login();
        facebook(activity, "Eva Nunes", mail);
        Intent form = next(activity, SignUpFormActivity.class);
        SignUpFormActivity signUp = Robolectric.buildActivity(SignUpFormActivity.class, form).setup().get();
        assertEquals("Eva Nunes", ((TextView) signUp.findViewById(R.id.name)).getText().toString());
        assertEquals(mail, ((TextView) signUp.findViewById(R.id.email)).getText().toString());
        // Accounts created through Facebook get no password, so the password field is hidden.
        assertEquals(View.GONE, signUp.findViewById(R.id.passlayout).getVisibility());
        // Passing null leaves the hidden password field untouched.
        Intent zipcode = fillForm(signUp, null);
        Intent vehicle = lookUp(Robolectric.buildActivity(ZipcodeActivity.class, zipcode).setup().get(), "04538133");
        registerVehicle(vehicle);
        assertTrue(stored().isFacebook());
        assertEquals(mail, stored().getEmail());
        // A Facebook sign-up stores the Facebook id as well as the flag.
        assertNotNull(stored().getFid());
    }

    /**
     * Fills both phone fields, submits, and works through the terms sheet. The accept button is
     * refused until the checkbox is ticked; after that, the zipcode screen opens and its intent is
     * returned.
     */
    private Intent fillForm(SignUpFormActivity activity, String pass) {
        type(activity.findViewById(R.id.tel), "1123456789");
        type(activity.findViewById(R.id.mobile), "11923456789");
        if (pass != null) {
            type(activity.findViewById(R.id.pass), pass);
        }
        click(activity.findViewById(R.id.submit));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The page loads: the screen's own WebViewClient is set, yet the listener hides the bar.
        WebView terms = sheet.findViewById(R.id.mWebView);
        // Robolectric loads no page, so onPageFinished is called with the last loaded URL to run
        // the code that hides the progress bar.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, shadowOf(terms).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.progress).getVisibility());
        click(sheet.findViewById(R.id.positive));
        assertEquals("Você deve aceitar os termos primeiro!", toastText());
        ((CheckBox) sheet.findViewById(R.id.accept)).setChecked(true);
        click(sheet.findViewById(R.id.positive));
        return next(activity, ZipcodeActivity.class);
    }

    /**
     * Types the CEP and checks that the field's mask shows it as five digits, a dash and three
     * digits, e.g. 01001000 as 01001-000. It then searches and waits for the address panel before
     * submitting.
     */
    private Intent lookUp(ZipcodeActivity activity, String cep) {
        type(activity.findViewById(R.id.cep), cep);
        assertEquals(cep.substring(0, 5) + "-" + cep.substring(5), ((TextView) activity.findViewById(R.id.cep)).getText().toString());
        click(activity.findViewById(R.id.btnCep));
        View data = activity.findViewById(R.id.data);
        idleUntil(() -> data.getVisibility() == View.VISIBLE);
        click(activity.findViewById(R.id.submit));
        return next(activity, VehicleRegisterActivity.class);
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view of
     * the given type, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the spinner's picker, checks its title and button, searches the item and taps it. */
    private static void pick(SearchableSpinner spinner, String title, String item) {
        click(spinner);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(picker).getTitle().toString());
        assertEquals("OK", picker.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        View content = picker.getWindow().getDecorView();
        // The item is typed without its first letter and in upper case, e.g. Toro becomes ORO, so
        // the search must match substrings regardless of case.
        type(find(content, EditText.class), item.substring(1).toUpperCase());
        ListView list = find(content, ListView.class);
        // Exactly one item must survive the filter, so tapping position 0 selects the wanted one.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idleUntil(() -> item.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private void registerVehicle(Intent intent) {
        VehicleRegisterActivity activity = Robolectric.buildActivity(VehicleRegisterActivity.class, intent).setup().get();
        SearchableSpinner marca = activity.findViewById(R.id.marca);
        SearchableSpinner modelo = activity.findViewById(R.id.modelo);
        // Brands load from the server; four entries show the list has arrived before picking.
        idleUntil(() -> marca.getAdapter() != null && marca.getAdapter().getCount() == 4);
        pick(marca, "Selecione uma marca", "Fiat");
        // Choosing a brand reloads the models; Uno in first place shows the Fiat list has arrived.
        idleUntil(() -> modelo.getAdapter() != null && "Uno".equals(String.valueOf(modelo.getAdapter().getItem(0))));
        pick(modelo, "Selecione um modelo", "Toro");
        // A plate of three letters, a digit, a letter and two digits, typed in lower case, is
        // accepted.
        type(activity.findViewById(R.id.plate), "abc1d23");
        type(activity.findViewById(R.id.year), "2020");
        click(activity.findViewById(R.id.submit));
        idleUntilDialog("Cadastro realizado com sucesso! Escolha seu plano para agendar sua primeira lavagem.");
        // The stored vehicle already holds the model the server returned before OK is pressed.
        assertEquals("Toro", stored().getVehicle().getModel());
        ok();
        next(activity, PlansActivity.class);
    }

    @Test
    public void signUpCreatesTheAccountAndItsVehicle() {
        SignUpFormActivity activity = Robolectric.buildActivity(SignUpFormActivity.class).setup().get();
        String mail = email("fabio");
        type(activity.findViewById(R.id.name), "Fábio Dias");
        type(activity.findViewById(R.id.email), mail);
        Intent zipcode = fillForm(activity, "secret1");
        // The phone fields are masked as typed, so the User passed on carries formatted numbers,
        // e.g. 1123456789 becomes (11) 2345-6789.
        assertEquals("(11) 2345-6789", ((User) zipcode.getParcelableExtra("object")).getPhone());
        assertEquals("(11) 92345-6789", ((User) zipcode.getParcelableExtra("object")).getMobile());
        ZipcodeActivity zip = Robolectric.buildActivity(ZipcodeActivity.class, zipcode).setup().get();
        Intent vehicle = lookUp(zip, "01001000");
        // The address line joins street, neighbourhood and city with commas and appends the state
        // after a dash.
        assertEquals("Praça da Sé, Sé, São Paulo - SP", ((TextView) zip.findViewById(R.id.textView16)).getText().toString());
        registerVehicle(vehicle);
        assertEquals(mail, stored().getEmail());
        assertFalse(stored().isFacebook());
    }

    @Test
    public void logOutClearsTheSessionAndFacebook() throws Exception {
        User user = signedIn("Gil Souza");
        // The stored user is marked as Facebook and a current token is set, so logout has to clear
        // both.
        user.setFacebook(true);
        new Utils().setShared(app, user);
        AccessToken.setCurrentAccessToken(new AccessToken("t", "1", "Gil Souza", user.getEmail()));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        idleUntil(() -> "Gil Souza".equals(((TextView) nav.getHeaderView(0).findViewById(R.id.nome)).getText().toString()));
        nav.getMenu().performIdentifierAction(R.id.logout, 0);
        next(home, LoginActivity.class);
        assertNull(stored());
        // Logging out also removes the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }
    @Test
    public void facebookErrorOffersToTryAgain() {
        LoginActivity activity = login();
        click(activity.findViewById(R.id.facebook));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in answers OK without an account.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> true);
        android.app.AlertDialog error = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Erro ao logar com o Facebook. Por favor.", shadowOf(error).getMessage().toString());
        // The positive button retries: the Facebook sign-in screen is started for a result again.
        click(error.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(FacebookSignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void signUpFormChecksFieldsMailAndPassword() {
        SignUpFormActivity activity = Robolectric.buildActivity(SignUpFormActivity.class).setup().get();
        type(activity.findViewById(R.id.name), "Hugo Alves");
        type(activity.findViewById(R.id.email), "hugo.mail.com");
        type(activity.findViewById(R.id.pass), "12345");
        type(activity.findViewById(R.id.tel), "1123456789");
        // The mobile field is still empty, so the generic form error comes first. Checks then
        // follow in order: all fields filled, email format, and a password of at least six
        // characters.
        click(activity.findViewById(R.id.submit));
        assertEquals(app.getString(R.string.formError), dialogText());
        type(activity.findViewById(R.id.mobile), "11923456789");
        click(activity.findViewById(R.id.submit));
        assertEquals("Email inválido!", dialogText());
        type(activity.findViewById(R.id.email), email("hugo"));
        click(activity.findViewById(R.id.submit));
        assertEquals("A sua senha deve ter pelo menos 6 caracteres!", dialogText());
    }

    @Test
    public void zipcodeRefusesShortUnknownAndUnsearchedCeps() {
        Intent intent = new Intent(app, ZipcodeActivity.class).putExtra("object", new User());
        ZipcodeActivity activity = Robolectric.buildActivity(ZipcodeActivity.class, intent).setup().get();
        // Submitting before any lookup is refused with zipcodeError.
        click(activity.findViewById(R.id.submit));
        assertEquals(app.getString(R.string.zipcodeError), dialogText());
        // Seven digits fail the length check with no request made, so cepInvalidate is shown at
        // once.
        type(activity.findViewById(R.id.cep), "0100100");
        click(activity.findViewById(R.id.btnCep));
        assertEquals(app.getString(R.string.cepInvalidate), dialogText());
        // An unknown CEP keeps the address panel hidden.
        type(activity.findViewById(R.id.cep), "99999999");
        click(activity.findViewById(R.id.btnCep));
        idleUntilDialog("Confira seu CEP e tente novamente!");
        assertEquals(View.GONE, activity.findViewById(R.id.data).getVisibility());
        type(activity.findViewById(R.id.cep), "01001000");
        click(activity.findViewById(R.id.btnCep));
        idleUntil(() -> activity.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        // a CEP changed after its lookup is refused
        type(activity.findViewById(R.id.cep), "99999999");
        click(activity.findViewById(R.id.submit));
        assertEquals(app.getString(R.string.zipcodeError), dialogText());
        // No screen was started, so none of the refused submits moved on.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void vehicleScreenAppliesThePlateRule() {
        // Both plate formats pass, with or without a dash and in lower case too. Two letters, or a
        // letter among the last four characters, fail.
        assertTrue(Utils.licensePlate("abc-1234"));
        assertTrue(Utils.licensePlate("ABC1D23"));
        assertFalse(Utils.licensePlate("AB-12345"));
        assertFalse(Utils.licensePlate("ABC-12D3"));

        User user = new User();
        Intent intent = new Intent(app, VehicleRegisterActivity.class).putExtra("object", user);
        VehicleRegisterActivity activity = Robolectric.buildActivity(VehicleRegisterActivity.class, intent).setup().get();
        type(activity.findViewById(R.id.plate), "AB-12345");
        click(activity.findViewById(R.id.submit));
        // The screen refuses the same bad plate with emptyPlate, checked at once without waiting.
        assertEquals(app.getString(R.string.emptyPlate), dialogText());
    }
}
