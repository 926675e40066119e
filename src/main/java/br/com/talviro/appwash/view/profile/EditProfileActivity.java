/*
 * Lets the signed-in user edit name, email and phone numbers, change the password and replace the
 * profile picture. The user stored by Utils.getSharedAuth fills the form. Submit validates the
 * fields, copies them into that user and sends it through AuthRequestActivity.update; onSuccess
 * stores the returned user and brings up ProfileActivity. A picture comes from the gallery
 * (request 888) or from the Camera helper. onActivityResult turns either result into a file path
 * in the path field, confirmEnvio asks before upload, and sendImage posts the file as multipart
 * through Retrofit, then stores the updated user. Facebook accounts get no password option and a
 * locked email field.
 */
package br.com.talviro.appwash.view.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.talviro.appwash.extras.Camera;
import br.com.talviro.appwash.extras.SuperBrazilianTelephoneMask;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.request.AuthRequestActivity;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.BaseActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, AuthRequestActivity.RequestListener {

    protected Toolbar toolbar;
    protected CircleImageView picture;
    protected TextView textView11;
    protected EditText name;
    protected TextView textView12;
    protected EditText email;
    protected TextView textView14;
    protected TextView textView14r;
    protected EditText tel;
    protected EditText mobile;
    protected TextView textView15;
    protected EditText cep;
    protected ImageView imageView5;
    protected TextView textView3;
    protected ImageView imageView6;
    protected RelativeLayout pass;
    protected TextView textView6;
    protected RelativeLayout submit;

    Dialog dialog;
    protected TextView cancel;
    protected TextView confirmar;
    User user;
    Camera camera;
    String picturePath;

    File imageprofile;
    /**
     * File path of the chosen or photographed image; it stays empty until onActivityResult sets
     * it, and sendImage reads it for the upload.
     */
    String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Loaded before initView, since setData and the Facebook check both read it.
        user = new Utils().getSharedAuth(this);

        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture) {
            openBottomSheetImagemCamera();
        } else if (v.getId() == R.id.submit) {
            // Only these four fields are checked for emptiness; cep is not part of the check.
            EditText e[] = new EditText[4];
            e[0] = name;
            e[1] = email;
            e[2] = tel;
            e[3] = mobile;

            // A true result from checkEmptyMultiple leads to the form error. Otherwise the trimmed
            // email must pass isEmailValid before anything is sent.
            if (!new Utils().checkEmptyMultiple(e)) {
                if (Utils.isEmailValid(Utils.getTextTrim(email))) {
                    // These setters change the in-memory user before the request; the stored copy
                    // is written only in onSuccess, from the server's reply.
                    user.setName(Utils.getTextTrim(name));
                    user.setEmail(Utils.getTextTrim(email));
                    user.setPhone(Utils.getTextTrim(tel));
                    user.setMobile(Utils.getTextTrim(mobile));
                    AuthRequestActivity r = new AuthRequestActivity(this, this);
                    r.update(user);
                } else {
                    onErrorAlert("Email inválido!");
                }
            } else {
                onErrorAlert(getResources().getString(R.string.formError));
            }
        } else if (v.getId() == R.id.pass) {
            callDialog();
        }
    }

    /**
     * Opens a full-width dialog at the bottom of the screen with gallery and camera choices; each
     * choice starts its flow and closes the dialog.
     */
    public void openBottomSheetImagemCamera() {
        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet_camera, null);

        final TextView galeria = view.findViewById(R.id.txt_galeria);
        final TextView camera = view.findViewById(R.id.txt_camera);

        final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        mBottomSheetDialog.show();

        galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchGetPictureIntent();
                mBottomSheetDialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the helper's previous image, then sets up the next one: directory
                // "pics", a name made unique by the current time in milliseconds, JPEG at
                // compression 75, height 500. The result returns through onActivityResult with
                // Camera.REQUEST_TAKE_PHOTO.
                EditProfileActivity.this.camera.deleteImage();
                EditProfileActivity.this.camera.builder()
                        .setDirectory("pics")
                        .setName("appwash" + System.currentTimeMillis())
                        .setImageFormat("jpeg")
                        .setCompression(75)
                        .setImageHeight(500);
                EditProfileActivity.this.camera.takePicture();
                mBottomSheetDialog.dismiss();
            }
        });
    }

    private void dispatchGetPictureIntent() {
        Intent pictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The 888 request code is what onActivityResult matches for the gallery branch.
        startActivityForResult(pictureIntent, 888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch does not look at resultCode; it goes on only when the helper holds a
        // bitmap.
        if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
            if (camera.getCameraBitmap() != null) {
                // Wrapping the saved path in a file URI and reading getPath back leaves path
                // holding the image's file path.
                Uri imageUri = new Uri.Builder().scheme("file").path(camera.getCameraBitmapPath()).build();
                path = imageUri.getPath();
                confirmEnvio();
            }
        } else if (requestCode == 888 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri contentURI = data.getData();
                // Logs the picked URI at error level.
                Log.e("onActivityResult", contentURI.toString());

                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. No row, no such column or a null value gives no path, and no upload.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
                String picturePath = null;
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        picturePath = cursor.getString(columnIndex);
                } finally {
                    // Closed in finally so the cursor is released even when reading the column
                    // throws.
                    cursor.close();
                }
                if (picturePath == null) {
                    onErrorAlert("Não foi possível usar essa imagem.");
                    return;
                }

                // Same file-URI round trip as the camera branch, so path holds a plain file path
                // either way.
                Uri imageUri = new Uri.Builder().scheme("file").path(picturePath).build();
                path = imageUri.getPath();
                confirmEnvio();
            }
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        picture = findViewById(R.id.picture);
        picture.setOnClickListener(this);

        textView11 = findViewById(R.id.textView11);
        name = findViewById(R.id.name);
        textView12 = findViewById(R.id.textView12);
        email = findViewById(R.id.email);
        textView14 = findViewById(R.id.textView14);
        tel = findViewById(R.id.tel);
        textView15 = findViewById(R.id.textView15);
        imageView5 = findViewById(R.id.imageView5);
        textView3 = findViewById(R.id.textView3);
        imageView6 = findViewById(R.id.imageView6);
        pass = findViewById(R.id.pass);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        pass.setOnClickListener(this);

        toolbar.setTitle("Editar Perfil");
        setSupportActionBar(toolbar);

        textView14r = findViewById(R.id.textView14r);
        mobile = findViewById(R.id.mobile);
        // Each phone field gets its own mask watcher, which formats the text as it is typed.
        mobile.addTextChangedListener(new SuperBrazilianTelephoneMask(mobile));
        tel.addTextChangedListener(new SuperBrazilianTelephoneMask(tel));

        setData();

        // Created once here, before any camera tap or camera result can use it.
        if (camera == null) {
            camera = new Camera(this);
        }

        if (path.length() > 0) {
            try {
                picture.setImageURI(Uri.parse(path));
            } catch (Exception e) {

            }

        }

        // Facebook accounts lose the password row, and email cannot take focus; a tap on it only
        // shows a message that it cannot be changed.
        if (user.isFacebook()) {
            pass.setVisibility(View.GONE);
            email.setFocusable(false);
            email.setClickable(true);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAlertMessage("Seu email está vinculado a sua conta do Facebook e não poderá ser alterado.");

                }
            });

        }

    }

    /**
     * Builds the password dialog, which is not cancellable and closes only through its own
     * buttons. Confirm requires a non-empty old password and more than 5 characters in both new
     * fields: "abcde" is rejected and "abcdef" passes. Equality of the two new values is not
     * checked here; both go to changepass, and the dialog closes as soon as the request starts.
     */
    public void callDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_password, null);

        dialog = new Dialog(this);
        dialog.setTitle("Alterar senha");
        dialog.setContentView(dialogView);

        final EditText oldpass = dialogView.findViewById(R.id.oldpass);
        final EditText password = dialogView.findViewById(R.id.password);
        final EditText confirmpass = dialogView.findViewById(R.id.confirmpass);

        cancel = dialogView.findViewById(R.id.cancel);
        confirmar = dialogView.findViewById(R.id.confirmar);
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());
        confirmpass.setTypeface(Typeface.DEFAULT);
        confirmpass.setTransformationMethod(new PasswordTransformationMethod());
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (oldpass.getText().length() > 0) {

                    if (password.getText().length() > 5 && confirmpass.getText().length() > 5) {

                        AuthRequestActivity r = new AuthRequestActivity(EditProfileActivity.this, EditProfileActivity.this);
                        r.changepass(password.getText().toString(), confirmpass.getText().toString(), oldpass.getText().toString());

                        dialog.dismiss();
                    } else {
                        onErrorAlert("A nova senha deve ter ao menos 6 digitos!");
                    }
                } else {
                    onErrorAlert("A senha antiga deve ser preenchida!");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setData() {
        // An empty image string skips loading, so the picture keeps its layout default.
        if (!user.getImage().equalsIgnoreCase("")) {
            Picasso.get().load(user.getImage())
                    .fit().centerCrop()
                    .placeholder(R.drawable.ic_car)
                    .error(R.drawable.ic_car)
                    .into(picture);
        }

        name.setText(user.getName());
        email.setText(user.getEmail());
        tel.setText(user.getPhone());
        mobile.setText(user.getMobile());

    }

    /**
     * Receives the server's user after an update. The local Facebook flag is copied onto it before
     * storing so the Facebook limits still apply. This screen then finishes, and CLEAR_TOP brings
     * up an existing ProfileActivity in the task, clearing any activities above it.
     */
    @Override
    public void onSuccess(User user) {
        onAlertMessage("Dados de perfil alterados com sucesso!");

        user.setFacebook(this.user.isFacebook());
        Utils u = new Utils();
        u.setShared(this, user);

        finish();
        Intent intent = new Intent();
        intent.setClass(EditProfileActivity.this, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onError(String error) {
        onErrorAlert(error);
    }

    /**
     * Part of the listener contract; nothing is deleted from this screen.
     */
    @Override
    public void onSuccessDelete() {

    }

    /**
     * Asks before upload: Sim runs sendImage with the current path; Não reloads the stored picture
     * into the view, and its callback only logs.
     */
    public void confirmEnvio() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this, R.style.AppTheme_AlertDialog);
        builder.setTitle("Confirma o envio de imagem?");
        builder.setMessage("Deseja salvar essa imagem como foto de perfil?");

        builder.setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendImage();
                    }
                });

        builder.setNegativeButton("Não",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (!user.getImage().equalsIgnoreCase("")) {

                            Picasso.get().load(user.getImage())
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.ic_car)
                                    .error(R.drawable.ic_car)
                                    .into(picture, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("okpicasso", "ok");
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.d("erropicasso", "erro");
                                        }
                                    });
                        }

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Reads the user again from storage for the token and finishes the screen if none is stored.
     * The MIME subtype is whatever follows the last dot: "/pics/appwash123.jpeg" gives
     * "image/jpeg", and a path with no dot gives the whole path.
     */
    public void sendImage() {

        User storedUser = new Utils().getSharedAuth(getBaseContext());

        if (storedUser == null) {
            finish();
            return;
        }

        String fileType = path.substring(path.lastIndexOf(".") + 1);

        Map<String, String> headers = new HashMap<>();

        // The server expects the token in the form "Token token=<authorization>".
        headers.put("Authorization", "Token token=" + storedUser.getAuthorization());

        // Sent as the multipart field "user[image]", with the file's own name as filename.
        MultipartBody.Part image = MultipartBody.Part.createFormData("user[image]",
                new File(path).getName(),
                RequestBody.create(MediaType.parse("image/" + fileType),
                        new File(path)));

        ApiManager apiManager = new ApiManager(this.getBaseContext());
        RequestInterfaceUser request = apiManager.getRetrofit().create(RequestInterfaceUser.class);

        Call<User> call = request.updImage(headers, image);

        // CustomCallback shows the given message while the call runs. onRetry calls sendImage
        // again, which re-reads the stored user and the current path.
        call.enqueue(new CustomCallback<>(this, "Enviando imagem....", new CustomCallback.OnResponse<User>() {
            @Override
            public void onResponse(User updatedUser) {
                // The facebook flag is carried over, as in onSuccess, so its restrictions stay.
                updatedUser.setFacebook(user.isFacebook());
                new Utils().setShared(EditProfileActivity.this.getBaseContext(), updatedUser);
                Toast.makeText(EditProfileActivity.this, "Sua imagem foi alterada com sucesso.", Toast.LENGTH_LONG).show();

                Picasso.get().load(updatedUser.getImage())
                        .fit().centerCrop()
                        .placeholder(R.drawable.ic_car)
                        .error(R.drawable.ic_car)
                        .into(picture);
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures only show the throwable's message; stored data and the picture are left
                // as they were.
                Toast.makeText(EditProfileActivity.this.getBaseContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(Throwable t) {
                sendImage();
            }
        }));

    }
}
