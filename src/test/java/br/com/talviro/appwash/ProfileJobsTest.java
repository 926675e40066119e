/*
 * End-to-end Robolectric tests of the profile, profile editing, credit card and vehicle screens,
 * run against the API reached through ApiManager. Each test stores a signed-in user with helpers
 * from AppTest, sometimes registers a vehicle on the server, then opens a real activity and drives
 * its views and dialogs. It checks the visible text, what was saved to shared data, and which
 * activity was started next. Moves between screens go through next and open, which take the
 * started intent and build the target activity from it. Some tests also read the server through
 * api() to confirm what the screens did or did not send.
 */
package br.com.talviro.appwash;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.talviro.appwash.extras.CustomGsonAdapter;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.CreditCard;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.Vehicle;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.auth.LoginActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardNewActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;
import br.com.talviro.appwash.view.profile.EditProfileActivity;
import br.com.talviro.appwash.view.profile.ProfileActivity;
import br.com.talviro.appwash.view.vehicle.ManageVehicleActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 18: the profile with its card, editing the profile, changing the vehicle. */
public class ProfileJobsTest extends AppTest {

    /** The account with a vehicle registered as the sign-up does. */
    private User withVehicle(String name, int brand, int model) throws Exception {
        // Registers a vehicle for a fresh account the way sign-up does, then saves the server's
        // reply as the user's vehicle. The profile and vehicle screens built afterwards read that
        // vehicle from shared data. If the request fails, Retrofit's body() is null, so the stored
        // vehicle is null.
        User user = signedIn(name);
        Vehicle v = new Vehicle();
        v.setBrandId(brand);
        v.setVehicleId(model);
        v.setIdentifier("ABC1D23");
        // The vehicle is serialized to JSON and sent as an application/json RequestBody, so
        // setVehicles receives the same body the app would send.
        String json = new CustomGsonAdapter().serialize(v, "vehicle");
        user.setVehicle(api().setVehicles(auth(user), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).execute().body());
        // Saved again because the copy stored by signedIn has no vehicle yet. Without this,
        // screens would load the user without the vehicle just registered.
        new Utils().setShared(app, user);
        return user;
    }

    /**
     * Creates a fresh Retrofit interface on each call. Tests use it to query the server directly
     * and check the real state, without going through any screen.
     */
    private RequestInterfaceUser api() {
        return new ApiManager(app).getRetrofit().create(RequestInterfaceUser.class);
    }

    private static Map<String, String> auth(User user) {
        // The header value is "Token token=" followed by the user's authorization. The map holds
        // one entry and cannot be modified.
        return Collections.singletonMap("Authorization", "Token token=" + user.getAuthorization());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent's target class before building, so a wrong screen fails with a
        // class-name mismatch. If nothing was started, the intent is null and the call fails with
        // NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so listeners and menus
        // exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // call sees the next launch, not the same one again.
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** The texts of the visible TextViews under a view, one after the other. */
    private static String shown(View view) {
        // A view that is INVISIBLE or GONE adds nothing, and its children are skipped. On the
        // card, for example, the hidden back side adds "" while the front is showing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView (which includes EditText and Button) adds its text followed by "|" and is
            // not descended into. A card front with number, name and expiry therefore reads "4111
            // **** **** 4444|ANA LIMA|7/2030|".
            return ((TextView) view).getText() + "|";
        }
        // A view that is neither a TextView nor a ViewGroup, such as an ImageView, contributes an
        // empty string.
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /**
     * Depth-first search in pre-order: the root is tested first, then each child subtree in index
     * order. The first match wins; null means no view of the type exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the spinner's picker, searches the label and taps the first hit. */
    private static void pick(Spinner spinner, String label) {
        // Clicking the spinner opens its search picker as the latest dialog. The picker's first
        // EditText is used as the filter and its first ListView as the results list.
        click(spinner);
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(find(content, EditText.class), label);
        // Taps position 0 of the filtered list, so the label must be specific enough that its own
        // entry comes first.
        shadowOf(find(content, ListView.class)).performItemClick(0);
        // The wait compares the selected item's string form with the label exactly, so a different
        // first match does not satisfy it.
        idleUntil(() -> label.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private static void press(int button) {
        // Assumes the latest dialog is an androidx AlertDialog. Any other dialog type throws
        // ClassCastException. The button argument is one of the DialogInterface BUTTON_ constants.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    private static void fillCard(CreditCardNewActivity form) {
        type(form.findViewById(R.id.cc), "4111222233334444");
        // The month is picked as "07". The profile later shows it without the leading zero, as
        // "7/2030".
        pick(form.findViewById(R.id.mes), "07");
        pick(form.findViewById(R.id.ano), "2030");
        type(form.findViewById(R.id.cvc), "321");
        type(form.findViewById(R.id.name), "ANA LIMA");
    }

    @Test
    public void profileShowsUserVehicleAndRegistersCard() throws Exception {
        User user = withVehicle("Ana Lima", 1, 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.perfil, 0);
        ProfileActivity profile = next(main, ProfileActivity.class);
        // The car label is waited for, while name, email and phone are asserted at once. For brand
        // 1 and model 12, the test expects "Volkswagen Polo".
        idleUntil(() -> shown(profile.findViewById(R.id.car)).equals("Volkswagen Polo|"));
        assertEquals("Ana Lima|", shown(profile.findViewById(R.id.name)));
        assertEquals(user.getEmail() + "|", shown(profile.findViewById(R.id.email)));
        assertEquals("(11) 2345-6789|", shown(profile.findViewById(R.id.telefone)));
        // With no card stored, the card view is GONE and only the noCard entry is offered.
        assertEquals(View.GONE, profile.findViewById(R.id.card).getVisibility());

        click(profile.findViewById(R.id.noCard));
        CreditCardNewActivity form = next(profile, CreditCardNewActivity.class);
        fillCard(form);
        // Called right before submitting. In cardRulesUnpaidAndAnotherEmail the same card,
        // submitted without this call, is rejected with "Not a valid credit card".
        payingBilling();
        click(form.findViewById(R.id.submit));
        // The card is saved to shared data asynchronously. Only then does the form start a new
        // ProfileActivity.
        idleUntil(() -> new Utils().getCreditCard(app) != null);
        ProfileActivity withCard = next(form, ProfileActivity.class);
        View card = withCard.findViewById(R.id.card);
        assertEquals(View.GONE, withCard.findViewById(R.id.noCard).getVisibility());
        // The number is masked down to its first and last four digits, and the expiry month loses
        // its leading zero.
        assertEquals("4111 **** **** 4444|ANA LIMA|7/2030|", shown(card));
        // Each tap flips the card. The back reads "CVV |", so no CVV digits are displayed. The
        // second tap returns to the front.
        click(card);
        assertEquals("CVV |", shown(card));
        click(card);
        assertEquals("4111 **** **** 4444|ANA LIMA|7/2030|", shown(card));

        // Removing works in place: the stored card is cleared and the same activity swaps card and
        // noCard visibility without starting a new screen.
        click(withCard.findViewById(R.id.remover));
        assertNull(new Utils().getCreditCard(app));
        assertEquals(View.VISIBLE, withCard.findViewById(R.id.noCard).getVisibility());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void editProfileFromTheProfileMenu() throws Exception {
        withVehicle("Bia Souza", 2, 21);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The edit action lives in ProfileActivity's options menu, so the click goes through the
        // shadow's menu call rather than a view.
        shadowOf(profile).clickMenuItem(R.id.edit);
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        assertEquals("Bia Souza|", shown(edit.findViewById(R.id.name)));
        // The mobile number is shown formatted, as "(11) 92345-6789".
        assertEquals("(11) 92345-6789|", shown(edit.findViewById(R.id.mobile)));

        type(edit.findViewById(R.id.name), "Beatriz Souza");
        // Raw digits go in. The stored phone comes out formatted, so "1133334444" becomes "(11)
        // 3333-4444".
        type(edit.findViewById(R.id.tel), "1133334444");
        click(edit.findViewById(R.id.submit));
        idleUntil(() -> "Dados de perfil alterados com sucesso!".equals(toastText()));
        User stored = new Utils().getSharedAuth(app);
        assertEquals("Beatriz Souza", stored.getName());
        assertEquals("(11) 3333-4444", stored.getPhone());
        // After saving, the edit screen finishes and starts a new ProfileActivity instead of
        // returning to the old one. That new profile reloads the vehicle, which for brand 2 and
        // model 21 is expected to read "Chevrolet Onix".
        assertTrue(edit.isFinishing());
        ProfileActivity updated = next(edit, ProfileActivity.class);
        idleUntil(() -> shown(updated.findViewById(R.id.car)).equals("Chevrolet Onix|"));
        assertEquals("Beatriz Souza|", shown(updated.findViewById(R.id.name)));
    }

    @Test
    public void changePasswordSignsOutAndAsksForLogin() throws Exception {
        signedIn("Caio Dias");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit.findViewById(R.id.pass));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.oldpass), "secret1");
        type(dialog.findViewById(R.id.password), "newpass7");
        type(dialog.findViewById(R.id.confirmpass), "newpass7");
        click(dialog.findViewById(R.id.confirmar));
        // The success dialog appears only after the server accepts the old password and the new
        // one entered twice.
        idleUntilDialog("Sua senha foi alterada com sucesso! Faça o login novamente.");
        // The stored login is already cleared while the dialog is still open, before any button is
        // pressed.
        assertNull(new Utils().getSharedAuth(app));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog is what sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPictureFromTheCameraIsUploaded() throws Exception {
        User user = signedIn("Davi Reis");
        user.setFacebook(true);
        new Utils().setShared(app, user);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit.findViewById(R.id.picture));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera));
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries the output URI where the app expects the camera to write the
        // photo.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera: an 800x1000 JPEG is written to files/pics under the URI's last path
        // segment. The test assumes the app resolves the URI to that file.
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "pics/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null because the camera writes to the output URI instead of returning
        // data.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        idleUntilDialog("Deseja salvar essa imagem como foto de perfil?");
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Sua imagem foi alterada com sucesso.".equals(toastText()));
        // The stored image becomes a server URL like http…/uploads/u<digits>-<digits>.jpg.
        assertTrue(new Utils().getSharedAuth(app).getImage().matches("http.*/uploads/u\\d+-\\d+\\.jpg"));
        assertTrue(new Utils().getSharedAuth(app).isFacebook());
    }

    @Test
    public void changeVehicleLeadsToPlans() throws Exception {
        withVehicle("Eva Melo", 2, 22);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile.findViewById(R.id.changeVehicle));
        ManageVehicleActivity manage = next(profile, ManageVehicleActivity.class);
        Spinner brand = manage.findViewById(R.id.marca);
        Spinner model = manage.findViewById(R.id.modelo);
        // Both spinners first load their lists and select the current vehicle: brand 2 with model
        // 22, expected as Chevrolet and Cruze.
        idleUntil(() -> "Chevrolet".equals(String.valueOf(brand.getSelectedItem()))
                && "Cruze".equals(String.valueOf(model.getSelectedItem())));

        pick(brand, "Toyota");
        pick(model, "Corolla");
        type(manage.findViewById(R.id.plate), "XYZ9A87");
        type(manage.findViewById(R.id.year), "2019");
        click(manage.findViewById(R.id.submit));
        // Changing the vehicle first warns that the current plan will be cancelled. Nothing is
        // sent until the positive button is pressed.
        idleUntilDialog("Ao trocar o veículo o seu plano atual será cancelado, sendo necessária a aquisição de outro plano");
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntilDialog("Veículo atualizado com sucesso! Escolha seu novo plano de acordo com seu novo veículo.");
        // The stored vehicle name is the brand followed by the model, here "Toyota Corolla".
        assertEquals("Toyota Corolla", new Utils().getSharedAuth(app).getVehicle().getName());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent plans = shadowOf(manage).getNextStartedActivity();
        assertEquals(PlansActivity.class.getName(), plans.getComponent().getClassName());
        // PlansActivity receives the boolean extra "changed" set to true, so it knows it was
        // reached from a vehicle change.
        assertTrue(plans.getBooleanExtra("changed", false));
    }

    @Test
    public void editRulesAndPasswordErrors() throws Exception {
        signedIn("Fabi Luz");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // An empty mobile field fails the form check with the generic formError message before
        // anything is sent.
        type(edit.findViewById(R.id.mobile), "");
        click(edit.findViewById(R.id.submit));
        assertEquals(edit.getString(R.string.formError), dialogText());
        type(edit.findViewById(R.id.mobile), "11987654321");
        // "fabi@luz" has no dot after the @ and is refused as an invalid email.
        type(edit.findViewById(R.id.email), "fabi@luz");
        click(edit.findViewById(R.id.submit));
        assertEquals("Email inválido!", dialogText());

        click(edit.findViewById(R.id.pass));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The old password is left empty, so the first check to fail is the one asking for it.
        type(dialog.findViewById(R.id.password), "newpass7");
        type(dialog.findViewById(R.id.confirmpass), "newpass7");
        click(dialog.findViewById(R.id.confirmar));
        assertEquals("A senha antiga deve ser preenchida!", dialogText());
        type(dialog.findViewById(R.id.oldpass), "wrong1");
        // The old password is now filled, but the confirmation is cut to three characters, which
        // brings up the six-character rule.
        type(dialog.findViewById(R.id.confirmpass), "new");
        click(dialog.findViewById(R.id.confirmar));
        assertEquals("A nova senha deve ter ao menos 6 digitos!", dialogText());
        type(dialog.findViewById(R.id.confirmpass), "newpass7");
        click(dialog.findViewById(R.id.confirmar));
        // A wrong old password passes the local checks. The server's error text, containing
        // "current_password is invalid", then appears in a toast.
        idleUntil(() -> String.valueOf(toastText()).contains("current_password is invalid"));
        // The failed password change leaves the stored profile as it was.
        assertEquals("Fabi Luz", new Utils().getSharedAuth(app).getName());
    }

    @Test
    public void facebookUserKeepsEmailAndPassword() throws Exception {
        User user = signedIn("Gil Neto");
        user.setFacebook(true);
        new Utils().setShared(app, user);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // For Facebook accounts the password button is hidden, and tapping the email shows an
        // explanation instead of allowing edits.
        assertEquals(View.GONE, edit.findViewById(R.id.pass).getVisibility());
        click(edit.findViewById(R.id.email));
        assertEquals("Seu email está vinculado a sua conta do Facebook e não poderá ser alterado.", toastText());
        type(edit.findViewById(R.id.name), "Gil Neto Jr");
        click(edit.findViewById(R.id.submit));
        idleUntil(() -> "Gil Neto Jr".equals(new Utils().getSharedAuth(app).getName()));
        // Saving the new name keeps the Facebook flag in the stored user.
        assertTrue(new Utils().getSharedAuth(app).isFacebook());
    }

    @Test
    public void newPictureFromTheGalleryCanBeDeclined() throws Exception {
        signedIn("Hana Rio");
        // A 40x40 PNG stands in for the gallery picture that URI 7 points to.
        File png = new File(app.getFilesDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Registered after the activity is built, under the "media" authority, so the app's
        // gallery lookups reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // The cursor gets one value per row, and MatrixCursor.addRow throws unless the
                // array length matches the column count. The app's query must therefore request
                // exactly one column. URI 7 yields the PNG's path; any other URI yields null.
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[]{uri.equals(picked) ? png.getPath() : null});
                return row;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        // a picture the gallery gives no file path for is refused
        click(edit.findViewById(R.id.picture));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_galeria));
        // URI 8 gets a null path from the provider, so the picture is refused with an error
        // dialog.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("Não foi possível usar essa imagem.", dialogText());
        // The loop first declines and then accepts. Before each pass the image is still "", which
        // proves that declining saved nothing.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals("", new Utils().getSharedAuth(app).getImage());
            click(edit.findViewById(R.id.picture));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_galeria));
            Intent pick = shadowOf(edit).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            idleUntilDialog("Deseja salvar essa imagem como foto de perfil?");
            press(button);
        }
        // Only the accepted pass uploads, and the stored image name then ends in ".png", matching
        // the picked file.
        idleUntil(() -> new Utils().getSharedAuth(app).getImage().endsWith(".png"));
    }

    @Test
    public void cardRulesUnpaidAndAnotherEmail() throws Exception {
        signedIn("Ivo Prado");
        CreditCardNewActivity form = Robolectric.buildActivity(CreditCardNewActivity.class).setup().get();
        // Submitting the empty form shows formError without contacting the server.
        click(form.findViewById(R.id.submit));
        assertEquals(form.getString(R.string.formError), dialogText());
        fillCard(form);
        click(form.findViewById(R.id.submit));
        // Without payingBilling, the server refuses the card. Nothing is stored and no screen is
        // started.
        idleUntilDialog("Not a valid credit card");
        assertNull(new Utils().getCreditCard(app));
        assertNull(shadowOf(form).getNextStartedActivity());

        // A card stored for a different user_id is treated as absent: the profile shows noCard and
        // hides the card.
        CreditCard other = new CreditCard();
        other.setUser_id("someone@else.com");
        other.setNumber("4111 2222 3333 4444");
        new Utils().setShared(app, other);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.noCard).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.card).getVisibility());
    }

    @Test
    public void plateRuleAndWarningCancel() throws Exception {
        User user = withVehicle("Juca Pires", 3, 31);
        ManageVehicleActivity manage = Robolectric.buildActivity(ManageVehicleActivity.class).setup().get();
        Spinner model = manage.findViewById(R.id.modelo);
        // For brand 3 and model 31, the model spinner is expected to settle on "Uno" once loaded.
        idleUntil(() -> "Uno".equals(String.valueOf(model.getSelectedItem())));
        click(manage.findViewById(R.id.submit));
        assertEquals(manage.getString(R.string.emptyPlate), dialogText());
        type(manage.findViewById(R.id.plate), "AB-123");
        click(manage.findViewById(R.id.submit));
        assertEquals(manage.getString(R.string.emptyPlate), dialogText());
        type(manage.findViewById(R.id.plate), "def-4567");
        pick(model, "Argo");
        click(manage.findViewById(R.id.submit));
        // Cancelling the plan warning closes it without sending anything. The server still reports
        // "Fiat Uno" and no screen is started.
        press(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> dialogText() == null);
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertEquals("Fiat Uno", api().getVehicles(auth(user)).execute().body().getName());
    }
}
