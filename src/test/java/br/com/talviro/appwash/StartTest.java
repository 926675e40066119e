package br.com.talviro.appwash;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.view.MainActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensForLoggedOutUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView plans = activity.findViewById(R.id.list);
        idleUntil(() -> plans.getChildCount() > 0);

        assertEquals("AppWash", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Entrar", drawer.getMenu().findItem(R.id.logout).getTitle());
        assertEquals("Planos AppWash", ((TextView) plans.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
