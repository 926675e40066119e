/*
 * Shows one company's screen: its name, address, rating, photo and a map marker, plus a side
 * navigation drawer and a schedule/subscribe button. The company arrives as a Parcelable intent
 * extra and must be read before initView, which fills the views from it. The signed-in user comes
 * from shared storage through Utils, and whether it is null and has a plan decides which menu
 * items show, the button label, and where the button and drawer items lead. The map loads
 * asynchronously, so the GoogleMap field is only set once onMapReady runs. After the first window
 * focus change, a layout listener shows or hides the search cursor depending on whether the
 * keyboard seems open.
 */
package br.com.talviro.appwash.view.company;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.view.AboutActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.agenda.AgendaActivity;
import br.com.talviro.appwash.view.agenda.HistoricoActivity;
import br.com.talviro.appwash.view.auth.LoginActivity;
import br.com.talviro.appwash.view.plans.PlansActivity;
import br.com.talviro.appwash.view.plans.PlansFromMenuActivity;
import br.com.talviro.appwash.view.profile.ProfileActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CompanyActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    protected CircleImageView picture;
    protected RelativeLayout agendar;
    protected TextView agendartxt;
    Company company;
    protected AppBarLayout appbarlayout;
    protected TextView name;
    protected TextView desc;
    protected ImageView imageView6;
    SupportMapFragment mapFragment;
    protected EditText search;
    protected TextView rating;
    protected TextView nome;
    protected TextView email;
    protected Toolbar toolbar;
    protected RelativeLayout content;
    protected DrawerLayout drawerLayout;
    protected NavigationView navView;
    private GoogleMap mMap;
    /**
     * Scale of the content when the drawer is fully open: at slideOffset 1 the content shrinks to
     * 70% of its size.
     */
    private static final float END_SCALE = 0.7f;
    /**
     * One MarkerOptions instance is reused by every addMarker call, so each call overwrites the
     * position, title, snippet and icon set by the previous one.
     */
    private MarkerOptions options = new MarkerOptions();
    private ArrayList<LatLng> latlngs = new ArrayList<>();
    User user;
    Subscription subscription;
    boolean keyboardChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_company);
        // Read before initView because initView dereferences company right away to fill the name,
        // address, rating and picture.
        company = getIntent().getParcelableExtra("company");
        subscription = new Utils().getSharedSubs(this);
        initView();
        user = new Utils().getSharedAuth(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: no user opens login, a user without a plan opens the plans
        // screen, and a user whose plan cannot schedule or has zero services gets an alert. Only
        // if all pass is the company stored through Utils and passed as an extra to the agenda
        // screen.
        if (v.getId()==R.id.agendar){
            if (user!=null){
                if (user.isHasPlan()){
                    if (user.getSubscription().isCanSchedule() && user.getSubscription().getProgress().getServices().size()>0){
                        new Utils().setShared(this, company);
                        startActivity(new Intent(getBaseContext(), AgendaActivity.class).putExtra("company", company));
                    }else {
                        onAlertDialogMessage("Atenção!", "Seu plano não tem nenhum serviço disponível!", this);
                    }
                }else {
                    startActivity(new Intent(getBaseContext(), PlansActivity.class));
                }
            }else {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            }

        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        appbarlayout = findViewById(R.id.appbarlayout);
        imageView6 = findViewById(R.id.imageView6);
        picture = findViewById(R.id.picture);
        name = findViewById(R.id.name);
        desc = findViewById(R.id.textView3);
        agendartxt = findViewById(R.id.agendartxt);
        agendar = findViewById(R.id.agendar);
        agendar.setOnClickListener(this);
        navView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        content = findViewById(R.id.content);
        search = findViewById(R.id.search);
        rating = findViewById(R.id.rating);

        user = new Utils().getSharedAuth(this);
        // The header is inflated here, so nome and email are looked up inside the header view, not
        // the activity layout.
        View navHeader = navView.inflateHeaderView(R.layout.nav_header_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        nome = navHeader.findViewById(R.id.nome);
        email = navHeader.findViewById(R.id.email);
        // Tapping the toolbar's hamburger icon opens and closes the drawer; syncState below makes
        // the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);

        toggle.syncState();
        navView.setNavigationItemSelectedListener(this);

        // Scrim
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));

        // No scrim and no drawer elevation
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawerLayout.setElevation(0);
        }

        // Animates content on drawer movement
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Example with slideOffset 0.5: diffScaledOffset is 0.5 × 0.3 = 0.15, so the
                // content is scaled to 0.85.
                final float diffScaledOffset = slideOffset * (1 - END_SCALE);
                final float offsetScale = 1 - diffScaledOffset;
                content.setScaleX(offsetScale);
                content.setScaleY(offsetScale);

                // Scaling shrinks the content around its center, so half of the lost width is
                // subtracted. With a 300 px drawer and 1000 px content at offset 0.5: 150 − 1000 ×
                // 0.15 / 2 = 75 px of translation.
                final float xOffset = drawerView.getWidth() * slideOffset;
                final float xOffsetDiff = content.getWidth() * diffScaledOffset / 2;
                final float xTranslation = xOffset - xOffsetDiff;
                content.setTranslationX(xTranslation);
                content.setBackgroundColor(Color.parseColor("#000000"));
            }


            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        // getMapAsync calls onMapReady later, so mMap stays null until then and addMarker cannot
        // run before it.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Menu menu = navView.getMenu();

        // A user with a plan sees "Agendar" and the subscribe item is hidden. A user without a
        // plan sees "Assinar" and the plan item is hidden. With no user, the logout item becomes
        // "Entrar" and the plan item is hidden.
        if (user != null) {
            nome.setText(user.getName());
            email.setText(user.getEmail());
            if (user.isHasPlan()) {
                agendartxt.setText("Agendar");
                menu.findItem(R.id.assinar).setVisible(false);
            } else {
                menu.findItem(R.id.plan).setVisible(false);
                menu.findItem(R.id.assinar).setVisible(true);
                agendartxt.setText("Assinar");
            }

        } else {
            menu.findItem(R.id.logout).setTitle("Entrar");
            menu.findItem(R.id.plan).setVisible(false);
        }
        name.setText(company.getName());
        desc.setText(company.getAddress().getAddress());
        // Float.parseFloat throws NumberFormatException if the average is not numeric. "%.2f"
        // formats with the default locale, so "4.5" becomes "4.50" or "4,50".
        rating.setText(String.format("%.2f", Float.parseFloat(company.getRating().getAverage()))+" ("+
                company.getRating().getCount()+" avaliações)");
        Picasso.get().load(company.getImage()).fit().centerCrop().into(picture);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // "sobre" works without login. Any other item tapped with no user opens the login screen.
        if (id == R.id.sobre) {
            startActivity(new Intent(getBaseContext(), AboutActivity.class));
        } else {
            if (user != null) {
                if (id == R.id.perfil) {
                    startActivity(new Intent(this, ProfileActivity.class));
                } else if (id == R.id.agenda) {
                    startActivity(new Intent(this, HistoricoActivity.class));
                } else if (id == R.id.plan) {
                    startActivity(new Intent(this, PlansFromMenuActivity.class));
                } else if (id == R.id.assinar) {
                    startActivity(new Intent(this, PlansFromMenuActivity.class));
                } else if (id == R.id.logout) {
                    // On logout, the Facebook session is ended if needed, stored data is cleared
                    // through Utils, and every activity in the task is finished before the login
                    // screen starts.
                    if (user.isFacebook()) {
                        LoginManager.getInstance().logOut();
                    }
                    new Utils().clearShared(this);
                    finishAffinity();
                    startActivity(new Intent(this, LoginActivity.class));
                }
            } else {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));

            }
        }
        // The drawer is closed for every item, and returning true marks the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // Latitude and longitude are stored as strings and parsed here. A
            // NumberFormatException is not caught by the SecurityException handler.
            addMarker(Double.parseDouble(company.getAddress().getLatitude()), Double.parseDouble(company.getAddress().getLongitude()),
                    company.getName(), company.getDescription());
            // Without location permission this throws after the marker is added. Because mMap is
            // already assigned, the camera move below still runs.
            mMap.setMyLocationEnabled(true);

        } catch (SecurityException e) {
            onErrorAlert(getResources().getString(R.string.errorGps));

        }
        LatLng companyLocation = new LatLng(Double.parseDouble(company.getAddress().getLatitude()), Double.parseDouble(company.getAddress().getLongitude()));
        // Runs whether or not the permission call succeeded, centering the camera on the company
        // at zoom level 17.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(companyLocation, 17));
    }

    /**
     * Requires mMap to be set, which onMapReady does just before calling this. The marker icon is
     * decoded from the drawable resource again on each call.
     */
    public void addMarker(double lat, double lng, String title, String description) {
        options.position(new LatLng(lat, lng));
        options.title(title);
        options.snippet(description);
        options.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker)));
        mMap.addMarker(options);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus change registers the global layout listener on the decor view.
        if (!keyboardChecked)
            checkKeyboardOpen();
        keyboardChecked = true;
        super.onWindowFocusChanged(hasFocus);
    }

    public void checkKeyboardOpen(){
        final View activityRootView = getWindow().getDecorView();
        activityRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // heightDiff is the part of the window hidden below the visible frame,
                        // which is mostly the soft keyboard.
                        int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;

                        // The keyboard counts as open when more than 15% of the height is hidden.
                        // Example: a 2000 px root with the visible frame ending at 1400 gives 600
                        // > 300, so the cursor is shown.
                        if (heightDiff > 0.15 * activityRootView.getRootView().getHeight()){
                            search.setCursorVisible(true);
                        }else {
                            search.setCursorVisible(false);
                        }
                    }
                });
    }



}
