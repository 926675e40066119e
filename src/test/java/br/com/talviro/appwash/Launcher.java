package br.com.talviro.appwash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.bottomsheet.BottomSheetBehaviorUberLike;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the stand-in server, then the launcher activity for a user who is
 * not logged in. Saves a picture of the screen as target/screen.png and prints what it shows.
 * Not one of the tests (surefire runs only *Test classes).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView plans = activity.findViewById(R.id.list);
        idleUntil(() -> plans.getAdapter().getItemCount() > 1);
        // The user pulls the sheet up to see the plans.
        BottomSheetBehaviorUberLike.from(activity.findViewById(R.id.bottom_sheet)).setState(BottomSheetBehaviorUberLike.STATE_ANCHOR_POINT);
        idleUntil(() -> true);
        View screen = activity.getWindow().getDecorView();
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png. It shows:");
        print(screen);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
