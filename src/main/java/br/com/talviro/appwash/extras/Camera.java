/*
 * Launches the system camera to write a full-size picture into a file under the app's files
 * directory, shared through a FileProvider URI with write permission. The setters choose folder,
 * name, format, quality and target height; folder and name must be set before takePicture, which
 * fixes the file. Once request code 1 comes back, getCameraBitmap decodes the file and scales it
 * to the set height, keeping its proportions. It then overwrites the file with the result and
 * caches the bitmap. deleteImage removes both the file and the cache.
 */
package br.com.talviro.appwash.extras;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the device camera into a file of the app's. The result reaches the
 * activity's onActivityResult with request code 1; getCameraBitmap then reads the file, scales it
 * to the height set and saves it again in the format and compression set.
 */
public class Camera {

    /**
     * The request code to match in onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;

    private Activity activity;
    private String directory = "pics";
    private String name = "picture";
    private String imageFormat = "jpeg";
    /**
     * Quality from 0 to 100, passed to Bitmap.compress; PNG ignores it.
     */
    private int compression = 75;
    private int imageHeight = 500;
    private File file;
    private Bitmap bitmap;

    public Camera(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the same instance; it only starts a chain of setters.
     */
    public Camera builder() {
        return this;
    }

    public Camera setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public Camera setName(String name) {
        this.name = name;
        return this;
    }

    public Camera setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public Camera setCompression(int compression) {
        this.compression = compression;
        return this;
    }

    public Camera setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        return this;
    }

    public void takePicture() {
        File dir = new File(activity.getFilesDir(), directory);
        // Creates the folder and any missing parents so the camera app has a place to write.
        dir.mkdirs();
        // Any format other than "png" gets the .jpg extension, matching the JPEG encoding used
        // later.
        file = new File(dir, name + "." + (imageFormat.equals("png") ? "png" : "jpg"));
        // Clears the cache so getCameraBitmap decodes the new picture instead of returning the
        // last one.
        bitmap = null;
        // The authority is the package name plus ".fileprovider", which FileProvider requires to
        // match the provider declared for the app.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * The picture taken, scaled and saved; null when nothing was taken.
     */
    public Bitmap getCameraBitmap() {
        // Decodes only once: a cached bitmap is returned directly, and a file that is empty or was
        // never set means no picture was taken.
        if (bitmap == null && file != null && file.length() > 0) {
            Bitmap taken = BitmapFactory.decodeFile(file.getPath());
            if (taken == null) {
                return null;
            }
            // Keeps the aspect ratio: a 4000x3000 picture with height 500 gets width 4000*500/3000
            // = 666, truncated by integer division.
            int width = taken.getWidth() * imageHeight / taken.getHeight();
            bitmap = Bitmap.createScaledBitmap(taken, width, imageHeight, true);
            // Overwrites the original with the scaled picture, so getCameraBitmapPath then points
            // to the smaller version.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(imageFormat.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, compression, out);
            } catch (IOException e) {
                // On a write failure the scaled bitmap stays cached, so a later call returns it.
                return null;
            }
        }
        return bitmap;
    }

    public String getCameraBitmapPath() {
        return file == null ? null : file.getPath();
    }

    public void deleteImage() {
        if (file != null) {
            file.delete();
        }
        bitmap = null;
    }
}
