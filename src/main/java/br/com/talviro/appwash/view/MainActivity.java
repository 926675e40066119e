/*
 * Runs the main map screen: a map of companies, a search box, a navigation drawer and a draggable
 * bottom sheet that shows either the plan catalogue or the signed-in user's plan usage and
 * schedules. onCreate wires the views and listeners and onResume starts the data flow: a stored
 * user is refreshed through AuthRequestActivity.me(), whose result reaches onSuccess(User), which
 * chains getSubscription, validateUser and getAgenda before initAgenda fills the sheet. Without a
 * user, validateUser goes straight to initPlans. Map data comes from MapRequestActivity requests
 * that call back into the listener methods here, which add tagged markers and move the camera. The
 * fields user, mMap, builder, positionChange and isSearch are shared across these callbacks.
 */
package br.com.talviro.appwash.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.talviro.appwash.adapter.ItemPagerAdapter;
import br.com.talviro.appwash.adapter.RecycleBottomAdapter;
import br.com.talviro.appwash.adapter.RecycleTypePlans;
import br.com.talviro.appwash.extras.MoneyTextWatcher;
import br.com.talviro.appwash.extras.RecyclerViewOnClickListenerHack;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.Plan;
import br.com.talviro.appwash.model.Progress;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.push.RegistrationIntentService;
import br.com.talviro.appwash.request.AuthRequestActivity;
import br.com.talviro.appwash.request.MapRequestActivity;
import br.com.talviro.appwash.request.ProgressRequestActivity;
import br.com.talviro.appwash.retrofit.ApiManager;
import br.com.talviro.appwash.retrofit.CustomCallback;
import br.com.talviro.appwash.retrofit.RequestInterfaceUser;
import br.com.talviro.appwash.view.agenda.HistoricoActivity;
import br.com.talviro.appwash.view.auth.LoginActivity;
import br.com.talviro.appwash.view.bottomsheet.BottomSheetBehaviorUberLike;
import br.com.talviro.appwash.view.company.CompanyActivity;
import br.com.talviro.appwash.view.creditcard.CreditCardActivity;
import br.com.talviro.appwash.view.plans.PlansFromMenuActivity;
import br.com.talviro.appwash.view.profile.ProfileActivity;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, ItemPagerAdapter.mBottomAction,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener, MapRequestActivity.RequestListener, AuthRequestActivity.RequestListener,
        RecycleBottomAdapter.RequestListener, ProgressRequestActivity.RequestListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

    /**
     * Smallest scale of the content view when the drawer is fully open; onDrawerSlide interpolates
     * from 1 down to this value.
     */
    private static final float END_SCALE = 0.7f;

    protected DrawerLayout drawerLayout;
    protected NavigationView navView;
    protected View contentView;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 100;
    TextView bottomSheetTextView;
    protected TextView nameUsage, valueUsage, descriptionUsage, cancelarUsage;
    /**
     * Services left in the plan, shown in the cancel-plan dialog. It stays 0 until getSubscription
     * computes it from the subscription's progress.
     */
    int diff = 0;
    ProgressDialog dialog;
    protected LinearLayout bottomContent;
    protected EditText search;
    protected ImageView close;
    /**
     * Sheet behaviour shared by the state callback, initAgenda/initPlans (peek height) and the
     * collapse calls in toDismiss and the plan click handler.
     */
    BottomSheetBehaviorUberLike behavior;
    private GoogleMap mMap;

    protected RecyclerView lista;
    ViewPager viewPager;
    ItemPagerAdapter adapter;
    /**
     * One drawable, so the pager built from it in onCreate has a single page.
     */
    int[] mDrawables = new int[]{R.drawable.background};
    SupportMapFragment mapFragment;
    private LatLng destination;
    /**
     * A single MarkerOptions instance reused by every addMarker call; each call overwrites its
     * position, title, snippet and icon before adding the marker.
     */
    private MarkerOptions options = new MarkerOptions();
    private ArrayList<LatLng> latlngs = new ArrayList<>();
    protected TextView nome, email;
    User user;
    RecycleBottomAdapter bottomAdapter;
    RecycleTypePlans plansAdapter;
    protected RoundCornerProgressBar roundCornerProgressBar;
    Location mLocation;
    /**
     * positionChange: the last camera move was started by a gesture. isSearch: a text search is
     * active and not yet cleared.
     */
    boolean onResumeActived = false, positionChange = false, isSearch = false;
    List<Plan> mPlans = new ArrayList<>();
    /**
     * Gathers every marker position added through addMarker so onSuccessSearch can frame them; it
     * is only replaced with a new builder in onSuccessSearch.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Set after the first window focus change so the global layout listener in checkKeyboardOpen
     * is registered once.
     */
    boolean keyboardChecked;
    FusedLocationProviderClient client;

    /**
     * Wires the screen; nothing is fetched here except the map (asynchronously) and, when a stored
     * user exists, the push-registration service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);
        // The stored session user, or null when nobody is signed in; every logged-in branch in
        // this class tests this field.
        user = new Utils().getSharedAuth(this);
        // Must run after setContentView because initView looks up views in the inflated layout.
        initView();
        navView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        View headerView = navView.inflateHeaderView(R.layout.nav_header_main);
        nome = headerView.findViewById(R.id.nome);
        email = headerView.findViewById(R.id.email);
        contentView = findViewById(R.id.content);
        bottomContent = findViewById(R.id.bottom_content);
        lista = findViewById(R.id.list);
        search = findViewById(R.id.search);
        close = findViewById(R.id.close);
        // Ending a search: re-centres on the device location (which reloads nearby companies),
        // empties the box, hides this button and clears isSearch so camera drags trigger reloads
        // again.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyLocation();
                search.setText("");
                view.setVisibility(View.INVISIBLE);
                isSearch = false;
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Only the keyboard's search action is consumed; any other action returns false so the
        // default handling still runs.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MapRequestActivity apiTask = new MapRequestActivity(MainActivity.this, MainActivity.this);
                    apiTask.getterm(search.getText().toString());
                    isSearch = true;
                    return true;
                }
                return false;
            }
        });

        // getMapAsync delivers the map later in onMapReady; until then mMap is null.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        View mapView = mapFragment.getView();
        // Looks up a view by numeric id inside the map fragment's view, then a sibling by another
        // numeric id through its parent, and re-anchors that sibling from the top to the bottom of
        // its RelativeLayout. The block is skipped when the map view or the first id is not found.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, on bottom right
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are raw pixels: 30 from the right and 250 from the bottom.
            layoutParams.setMargins(0, 0, 30, 250);
        }
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navView.setNavigationItemSelectedListener(this);

        // The scrim is set transparent twice, first from a resource and then from
        // Color.TRANSPARENT; the second call determines the value.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawerLayout.setElevation(0);
        }
        // Scale and shift the content while the drawer slides open
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Example with slideOffset 0.5: diffScaledOffset = 0.5 * 0.3 = 0.15 and the
                // content scales to 0.85; fully open (offset 1) it reaches END_SCALE, 0.7.
                float diffScaledOffset = slideOffset * (1 - END_SCALE);
                float offsetScale = 1 - diffScaledOffset;
                contentView.setScaleX(offsetScale);
                contentView.setScaleY(offsetScale);

                float xOffset = drawerView.getWidth() * slideOffset;
                float xOffsetDiff = contentView.getWidth() * diffScaledOffset / 2;
                // Scaling pivots about the view's centre, so the left edge moves in by width *
                // diffScaledOffset / 2; subtracting that keeps the scaled left edge on the
                // drawer's right edge. Example: drawer 300 px, content 1000 px, offset 1 gives 300
                // - 150 = 150 px of translation.
                float xTranslation = xOffset - xOffsetDiff;
                contentView.setTranslationX(xTranslation);
                // Sets a black background on the content view at every slide step, including when
                // the drawer is closing.
                contentView.setBackgroundColor(Color.parseColor("#000000"));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        CoordinatorLayout coord = findViewById(R.id.coordinatorlayout);
        behavior = BottomSheetBehaviorUberLike.from(coord.findViewById(R.id.bottom_sheet));
        behavior.addBottomSheetCallback(new BottomSheetBehaviorUberLike.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The default label sits mid-switch but still only catches states without their
                // own case, such as settling; dragging only logs.
                switch (newState) {
                    case BottomSheetBehaviorUberLike.STATE_DRAGGING:
                        Log.d("bottomsheet-", "STATE_DRAGGING");
                        break;
                    default:
                        Log.d("bottomsheet-", "STATE_SETTLING");
                        break;
                    case BottomSheetBehaviorUberLike.STATE_ANCHOR_POINT:
                        onExpanded();
                        Log.d("bottomsheet-", "STATE_ANCHOR_POINT");

                        break;
                    case BottomSheetBehaviorUberLike.STATE_EXPANDED:
                        onExpanded();
                        Log.d("bottomsheet-", "STATE_EXPANDED");
                        break;
                    case BottomSheetBehaviorUberLike.STATE_COLLAPSED:
                        onCollapsed();
                        Log.d("bottomsheet-", "STATE_COLLAPSED");
                        break;

                    // A hidden sheet is forced back to collapsed, so the sheet never rests in the
                    // hidden state.
                    case BottomSheetBehaviorUberLike.STATE_HIDDEN:
                        Log.d("bottomsheet-", "STATE_HIDDEN");
                        onCollapsed();
                        behavior.setState(BottomSheetBehaviorUberLike.STATE_COLLAPSED);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        // The adapter receives this activity as its mBottomAction, through which toDismiss
        // collapses the sheet.
        adapter = new ItemPagerAdapter(this, mDrawables, this);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        // Starts collapsed; the peek height is set later by initAgenda or initPlans depending on
        // the user.
        behavior.setState(BottomSheetBehaviorUberLike.STATE_COLLAPSED);
        lista.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lista.setLayoutManager(llm);


        // Push registration starts only when a stored user exists.
        if (user != null) {
            startService(new Intent(getBaseContext(), RegistrationIntentService.class));
        }

        // The sheet shows a single type-2 header card until onSuccessPlan refreshes the adapter
        // with the fetched plans; the click handler ignores type 2.
        List<Plan> list = new ArrayList<>();
        list.add(new Plan("Planos AppWash", "Com nossos planos exclusivos você tem acesso a uma rede com as melhores empresas de higienização automotiva, com um valor único mensal. Isso é APPWASH!", "", 2));
        plansAdapter = new RecycleTypePlans(this, list, false);
        lista.setAdapter(plansAdapter);

    }

    /**
     * Chooses the sheet content from the current user: a user with a plan gets schedules
     * (getAgenda) and the subscribe item hidden; others get the plan list. With no user the logout
     * item is retitled as a sign-in entry. The boolean parameter is not read.
     */
    public void validateUser(boolean onResumeActive) {
        Menu menuNav = navView.getMenu();
        if (user != null) {
            nome.setText(user.getName());
            email.setText(user.getEmail());
            if (user.isHasPlan()) {
                getAgenda();
                menuNav.findItem(R.id.assinar).setVisible(false);
            } else {
                initPlans();
            }
        } else {
            initPlans();
            menuNav.findItem(R.id.logout).setTitle("Entrar");
        }
    }

    /**
     * With a stored user the screen waits for the profile refresh in onSuccess(User) before
     * deciding the sheet content; without one it decides immediately.
     */
    @Override
    protected void onResume() {
        if (user != null) {
            dismissDialog();
            AuthRequestActivity apiTask = new AuthRequestActivity(MainActivity.this, MainActivity.this);
            apiTask.me();
        } else {
            validateUser(onResumeActived);
        }
        // Runs on every resume, so each return to the screen re-centres the map and reloads nearby
        // companies.
        getMyLocation();
        onResumeActived = true;
        super.onResume();
    }

    /**
     * Shows the usage card and binds user.getSchedules() to the list. Only an empty, non-null
     * schedule list hides the list and its title and shrinks the peek height to 90; a null list
     * leaves them visible.
     */
    public void initAgenda() {
        findViewById(R.id.myusage).setVisibility(View.VISIBLE);
        findViewById(R.id.titleusage).setVisibility(View.VISIBLE);

        bottomAdapter = new RecycleBottomAdapter(this, user.getSchedules(), false, this);
        lista.setAdapter(bottomAdapter);
        if (user.getSchedules() != null && user.getSchedules().size() == 0) {
            behavior.setPeekHeight(90);
            lista.setVisibility(View.GONE);
            findViewById(R.id.titleusage).setVisibility(View.GONE);
        }
        // Ends the progress dialog opened by onSuccess(User) or onSuccessCancel, as this is the
        // last step of the schedule-loading chain.
        dismissDialog();
    }

    /**
     * Dismisses only the most recently created dialog; earlier ones created by showDialog are no
     * longer referenced.
     */
    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Creates a new, non-cancelable dialog on each call rather than reusing the field's previous
     * instance.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this, R.style.AppTheme_AlertDialog);
        dialog.setCancelable(false);
        dialog.setMessage("Buscando dados...");
        dialog.show();
    }

    /**
     * Hides the usage card and swaps the menu to show the subscribe item instead of the plan item,
     * then requests the plan catalogue, which arrives in onSuccessPlan.
     */
    public void initPlans() {
        findViewById(R.id.myusage).setVisibility(View.GONE);
        findViewById(R.id.titleusage).setVisibility(View.GONE);
        Menu menuNav = navView.getMenu();
        menuNav.findItem(R.id.plan).setVisible(false);
        menuNav.findItem(R.id.assinar).setVisible(true);
        behavior.setPeekHeight(90);
        // The request gets this activity as its listener, so its result comes back through the
        // RequestListener callbacks here.
        MapRequestActivity apiTask = new MapRequestActivity(MainActivity.this, MainActivity.this);
        apiTask.getPlans();
        dismissDialog();
    }

    /**
     * Called for both the anchor-point and expanded states: switches sheet and pager to flat black
     * and lets the pager adapter restyle its page.
     */
    public void onExpanded() {
        bottomContent.setBackgroundColor(getResources().getColor(android.R.color.black));
        viewPager.setBackgroundColor(getResources().getColor(android.R.color.black));
        adapter.onExpanded(this);
    }

    /**
     * Scrolls the list back to the top and restores the rounded top background on both sheet and
     * pager.
     */
    public void onCollapsed() {
        lista.scrollToPosition(0);
        bottomContent.setBackground(getResources().getDrawable(R.drawable.rounded_card_top));
        viewPager.setBackground(getResources().getDrawable(R.drawable.rounded_card_top));
        adapter.onCollapsed(this);
    }

    /**
     * Sets the dragging look in the same way as onExpanded, using the custom black colour.
     */
    public void onDraggin() {
        bottomContent.setBackgroundColor(getResources().getColor(R.color.myblack));
        viewPager.setBackgroundColor(getResources().getColor(R.color.myblack));
        adapter.onDraggin(this);
    }

    /**
     * The about entry works for everyone; any other entry sends a signed-out user to the login
     * screen. The drawer is always closed and the selection always reported as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.sobre) {
            startActivity(new Intent(getBaseContext(), AboutActivity.class));
        } else {
            if (user != null) {
                if (id == R.id.perfil) {
                    startActivity(new ProfileActivity());
                } else if (id == R.id.agenda) {
                    startActivity(new Intent(this, HistoricoActivity.class));
                } else if (id == R.id.plan) {
                    startActivity(new Intent(this, PlansFromMenuActivity.class));
                } else if (id == R.id.assinar) {
                    startActivity(new Intent(this, PlansFromMenuActivity.class));
                } else if (id == R.id.logout) {
                    // Signing out ends the Facebook session only for Facebook users, then clears
                    // stored data and finishes every activity in the task before opening login, so
                    // no screen remains behind it.
                    if (user.isFacebook())
                        LoginManager.getInstance().logOut();
                    new Utils().clearShared(this);
                    finishAffinity();
                    startActivity(new Intent(this, LoginActivity.class));
                }
            } else {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back presses are swallowed: the activity neither finishes nor closes the drawer.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called by the pager adapter through mBottomAction to fold the sheet back to its collapsed
     * state.
     */
    @Override
    public void toDismiss() {
        behavior.setState(BottomSheetBehaviorUberLike.STATE_COLLAPSED);
    }

    /**
     * Moves the camera to the last known location at zoom 11 and requests companies around it. Any
     * exception in the success handler, such as a null last location or a map not yet ready, shows
     * the enable-GPS alert; a SecurityException from missing permission is ignored.
     */
    public void getMyLocation() {
        try {
            client = LocationServices.getFusedLocationProviderClient(this);
            client.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            try {
                                mLocation = location;
                                // getLastLocation may deliver null, in which case this line throws
                                // and the catch below shows the GPS alert.
                                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                                CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(loc, 11);
                                mMap.moveCamera(camera);
                                MapRequestActivity apiTask = new MapRequestActivity(MainActivity.this, MainActivity.this);
                                apiTask.getdata(mLocation.getLatitude(), mLocation.getLongitude());
                            } catch (Exception e) {
                                onErrorAlert("Habilite seu GPS para utilizar o aplicativo.");
                            }
                        }
                    });
        } catch (SecurityException e) {
        }
    }

    /**
     * Circular reveal of the content view from the drawer layout's centre, growing from a 50 px
     * radius to the content width over one second with an accelerating curve; only on Lollipop and
     * later.
     */
    void startAnimationLaunch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int x = drawerLayout.getMeasuredWidth() / 2;
            int y = drawerLayout.getMeasuredHeight() / 2;
            int startRadius = 50;
            int endRadius = contentView.getWidth();
            Animator anim = ViewAnimationUtils.createCircularReveal(contentView, x, y, startRadius, endRadius);
            anim.setDuration(1000);
            anim.setInterpolator(new AccelerateInterpolator(2f));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.start();
        }
    }

    /**
     * Clears every marker before opening the autocomplete screen restricted to Brazil; the chosen
     * place comes back to onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE. Play-services
     * errors are ignored, leaving the map cleared.
     */
    public void openPlaceAutoCompleteView() {
        mMap.clear();
        try {
            AutocompleteFilter filter = new AutocompleteFilter.Builder()
                    .setCountry("BR")
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(filter)
                            .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    /**
     * Besides storing the map, schedules the reveal animation once: the layout listener removes
     * itself on its first call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    startAnimationLaunch();
                }
            });
        }
        try {
            mMap = googleMap;
            mMap.setOnMarkerClickListener(this);
            mMap.setOnCameraIdleListener(this);
            mMap.setOnCameraMoveStartedListener(this);
            mMap.setOnCameraMoveListener(this);
            mMap.setOnCameraMoveCanceledListener(this);
            // Enabling the location layer throws SecurityException without location permission;
            // the alert shows in that case, after the listeners above were already set.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            onErrorAlert(getResources().getString(R.string.errorGps));
        }
    }

    /**
     * Only the autocomplete request code is handled; a picked place zooms the camera to 17 without
     * adding a marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 17);
                mMap.moveCamera(cameraUpdate);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Toast.makeText(this, "Error " + status, Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the soft keyboard is hidden so it does not stay open over the map.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // The user canceled the operation.
            }
        }
    }

    /**
     * Each marker carries its Company as tag so onMarkerClick can open it, and its position is
     * added to builder for later camera framing.
     */
    public void addMarker(double lat, double lng, String title, String snippet, Company company) {
        options.position(new LatLng(lat, lng));
        options.title(title);
        options.snippet(snippet);

        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker)));
        mMap.addMarker(options).setTag(company);

        builder.include(new LatLng(lat, lng));
    }

    /**
     * Binds the usage card views and the cancel-plan flow, then logs key hashes for this package's
     * signatures.
     */
    private void initView() {
        nameUsage = findViewById(R.id.name);
        valueUsage = findViewById(R.id.value);
        descriptionUsage = findViewById(R.id.description);
        roundCornerProgressBar = findViewById(R.id.roundCornerProgressBar);
        cancelarUsage = findViewById(R.id.cancelar);
        cancelarUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppTheme_AlertDialog);
                builder.setTitle("Cancelar plano");
                builder.setCancelable(false);
                // The count shown is the diff field, so before getSubscription has run it reads 0.
                builder.setMessage("Ainda restam " + diff + " serviço(s) em seu plano.\nVocê irá perder esses serviços se cancelar seu plano agora.\nDeseja continuar?");
                builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming sends the delete request for the current subscription;
                        // success arrives in onSuccessDelete.
                        new AuthRequestActivity(MainActivity.this, MainActivity.this).delSubscription(user.getSubscription());
                    }
                });
                builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // Logs the hash of the app's signing key
        try {
            // GET_SIGNATURES can return several signatures; one SHA digest is logged per signature
            // as Base64. A missing package or algorithm only prints the stack trace.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "br.com.talviro.appwash",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus change registers the global layout listener on the decor view.
        if (!keyboardChecked)
            checkKeyboardOpen();
        keyboardChecked = true;
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds a price label with a small currency prefix and large digits; AbsoluteSizeSpan(int)
     * sizes are pixels. Example: "49,90" becomes "R$" at 34 px followed by "49,90" at 52 px.
     */
    public CharSequence setSpannedbleText(String text) {
        Spannable spanTxt = new SpannableString(
                "R$");
        spanTxt.setSpan(new AbsoluteSizeSpan(34), 0, 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString spanTx2 = new SpannableString(
                text);
        spanTx2.setSpan(new AbsoluteSizeSpan(52), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The middle "" adds no characters, so the result is prefix plus text.
        return TextUtils.concat(spanTxt, "", spanTx2);
    }

    /**
     * Treats the soft keyboard as open when the hidden strip below the visible frame exceeds 15%
     * of the root height. Example: root 2000 px, visible bottom 1200 px gives 800 > 300, so open.
     * The close button visibility depends only on whether the box has text; only the cursor
     * differs between the branches.
     */
    public void checkKeyboardOpen() {
        getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - (r.bottom);
                                if (heightDiff > getWindow().getDecorView().getRootView().getHeight() * 0.15) { // if
                                    // more
                                    // than
                                    // 15%
                                    // of
                                    // the
                                    // screen,
                                    // its
                                    // probably
                                    // a
                                    // keyboard...
                                    search.setCursorVisible(true);
                                    if (search.getText().length() > 0) {
                                        close.setVisibility(View.VISIBLE);
                                    } else {
                                        close.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    search.setCursorVisible(false);
                                    if (search.getText().length() > 0) {
                                        close.setVisibility(View.VISIBLE);
                                    } else {
                                        close.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
    }


    /**
     * Returning true consumes the click, so the map's default marker behaviour does not run; the
     * tagged Company is passed to CompanyActivity under the "company" extra.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Company company = (Company) marker.getTag();
        startActivity(new Intent(getBaseContext(), CompanyActivity.class).putExtra("company", company));
        return true;
    }

    /**
     * Result of a location-based company request. An empty list does nothing, and a null list
     * throws inside the outer try and is ignored.
     */
    @Override
    public void onSuccess(List<Company> companys) {
        try {
            // Markers are added without clearing the map, so results from repeated loads
            // accumulate. A company with a bad coordinate is skipped silently.
            if (companys.size() > 0) {
                for (Company c : companys) {
                    try {
                        addMarker(Double.parseDouble(c.getAddress().getLatitude()), Double.parseDouble(c.getAddress().getLongitude()), c.getName(), c.getDescription(), c);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any request failure resets the usage progress bar to zero before showing the message; a
     * failure in the reset itself is ignored.
     */
    @Override
    public void onError(String msg) {
        dismissDialog();
        try {
            roundCornerProgressBar.setMax(0f);
            roundCornerProgressBar.setProgress(0);
            roundCornerProgressBar.setSecondaryProgress(0);
        } catch (Exception e) {

        }
        onErrorAlert(msg);
    }

    /**
     * Always rebuilds the header card plus the fetched plans, but refreshes the adapter only when
     * plans is non-null and non-empty; otherwise the adapter keeps its current items.
     */
    @Override
    public void onSuccessPlan(List<Plan> plans) {
        List<Plan> list = new ArrayList<>();
        list.add(new Plan("Planos AppWash", "Com nossos planos exclusivos você tem acesso a uma rede com as melhores empresas de higienização automotiva, com um valor único mensal. Isso é APPWASH!", "", 2));
        if (plans != null)
            if (plans.size() > 0) {
                list.addAll(plans);
                plansAdapter.refresh(list);
                plansAdapter.notifyDataSetChanged();
            }
        // Replaced on every plan response. Tapping a real plan (type other than 2) needs a
        // signed-in user: the sheet collapses and CreditCardActivity opens with the plan; without
        // a user an alert shows and login opens.
        plansAdapter.setRecyclerViewOnClickListenerHack(new RecyclerViewOnClickListenerHack() {
            @Override
            public void onClickListener(View view, Object item, int position) {
                Plan plan = (Plan) item;
                if (plan.getType() != 2) {
                    if (user != null) {
                        behavior.setState(BottomSheetBehaviorUberLike.STATE_COLLAPSED);
                        startActivity(new Intent(getBaseContext(), CreditCardActivity.class).putExtra("plan", plan));
                    } else {
                        onAlertMessage("É necessário estar logado!");
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    }
                }
            }

            @Override
            public void onClickListener(View view, int position) {

            }
        });
    }

    /**
     * The refreshed profile does not carry the Facebook flag, so it is copied from the stored
     * user; this relies on this.user being non-null, which onResume ensures by only calling me()
     * when a user exists.
     */
    @Override
    public void onSuccess(User user) {
        user.setFacebook(this.user.isFacebook());
        this.user = user;
        // The dialog opened here is closed at the end of the chain, in initAgenda, initPlans or
        // the failure handlers.
        showDialog();
        if (user.isHasPlan()) {
            getSubscription(user);
        } else {
            dismissDialog();
            validateUser(onResumeActived);
        }
    }

    /**
     * Replaces the subscription with an empty one, stores the user and finishes this activity.
     */
    @Override
    public void onSuccessDelete() {
        user.setSubscription(new Subscription());
        new Utils().setShared(this, user);
        finish();
        startActivity(new MainActivity());
    }

    /**
     * Removes the cancelled schedule from the in-memory list (by equals) and then reloads
     * subscription and schedules, or the plan list when the user has no plan.
     */
    @Override
    public void onSuccessCancel(AgendaRequest req) {
        user.getSchedules().remove(req);
        if (user.isHasPlan()) {
            showDialog();
            getSubscription(user);
        } else {
            dismissDialog();
            validateUser(onResumeActived);
        }
    }

    /**
     * REASON_GESTURE is inherited from GoogleMap.OnCameraMoveStartedListener, so moves started by
     * the app itself do not set the flag.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        // Only a gesture marks a position change. onCameraIdle then reloads companies around the
        // new centre.
        if (reason == REASON_GESTURE) {
            positionChange = true;
        }
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    /**
     * Reloads companies around the centre of the visible region after a drag, except while a text
     * search is active; positionChange is cleared only in onSuccessSearch.
     */
    @Override
    public void onCameraIdle() {
        if (positionChange) {
            if (!isSearch) {
                LatLng position = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                MapRequestActivity apiTask = new MapRequestActivity(MainActivity.this, MainActivity.this);
                apiTask.getdata(position.latitude, position.longitude);
            }
        }
    }

    /**
     * Handles both search results and the reload that follows a drag; an empty list or any
     * exception, such as an unparsable coordinate, shows the no-results alert.
     */
    @Override
    public void onSuccessSearch(List<Company> companys) {
        try {
            if (companys.size() > 0) {
                // Markers are kept when this follows a camera drag outside a text search, and
                // cleared for a text search. Bounds come from builder, which starts again with the
                // map, so the camera frames the markers shown, with no padding.
                if (!(positionChange && !isSearch)) {
                    mMap.clear();
                    builder = new LatLngBounds.Builder();
                }
                for (Company c : companys) {
                    addMarker(Double.parseDouble(c.getAddress().getLatitude()), Double.parseDouble(c.getAddress().getLongitude()), c.getName(), c.getDescription(), c);
                }
                // With no points included, build() throws IllegalStateException, which the catch
                // turns into the no-results alert.
                LatLngBounds bounds = builder.build();
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                new Utils().closeKey(this);
            } else {
                onErrorAlert("Sua busca não retornou resultados.");
            }

        } catch (Exception e) {
            onErrorAlert("Sua busca não retornou resultados.");
        }
        // Cleared after every result, successful or not, so the next idle camera only reloads
        // after a new gesture.
        positionChange = false;
    }

    /**
     * Example: total 4 and used 1 gives max 4, an alert reporting 3 remaining, progress 1 and
     * secondary progress 3. When used equals total no alert is shown.
     */
    @Override
    public void onSuccess(Progress progress) {
        roundCornerProgressBar.setMax(progress.getTotal());
        if (!(progress.getTotal() == progress.getUsed())) {
            onAlertDialogMessage("Alerta de consumo.", "Ainda restam " + (progress.getTotal() - progress.getUsed()) + " serviço(s) em seu plano.\nSe ainda não agendou, aproveite e faça um agendamento agora mesmo!", this);
        }
        roundCornerProgressBar.setProgress(progress.getUsed());
        roundCornerProgressBar.setSecondaryProgress(progress.getTotal() - progress.getUsed());
    }

    /**
     * Fetches the schedule list with the stored user's token in an Authorization header of the
     * form "Token token=<value>". On success the schedules, when non-null, replace the user's and
     * initAgenda redraws the sheet; a failure alerts and dismisses the dialog; a retry runs this
     * method again.
     */
    public void getAgenda() {
        User u = new Utils().getSharedAuth(MainActivity.this);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token token=" + u.getAuthorization());
        ApiManager apiManager = new ApiManager(MainActivity.this);
        RequestInterfaceUser service = apiManager.getRetrofit().create(RequestInterfaceUser.class);
        Call<List<AgendaRequest>> call = service.getAgendasBottom(headers);
        call.enqueue(new CustomCallback<List<AgendaRequest>>(this, new CustomCallback.OnResponse<List<AgendaRequest>>() {
            @Override
            public void onResponse(List<AgendaRequest> agendaRequests) {
                // A null body keeps the previous schedules, but initAgenda still runs so the
                // dialog is dismissed.
                if (agendaRequests != null)
                    user.setSchedules(agendaRequests);
                initAgenda();
            }

            @Override
            public void onFailure(Throwable t) {
                onErrorAlert(t.getMessage());
                dismissDialog();
            }

            @Override
            public void onRetry(Throwable t) {
                getAgenda();
            }
        }, false));
    }

    /**
     * Loads the subscription using the stored user's token; when no user is stored nothing is
     * requested. On success newUser becomes the current user with the subscription attached, both
     * are persisted, validateUser reloads the sheet and the usage card is filled from the plan and
     * its progress.
     */
    public void getSubscription(User newUser) {
        User u = new Utils().getSharedAuth(this);
        if (u != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Token token=" + u.getAuthorization());
            ApiManager apiManager = new ApiManager(this);
            RequestInterfaceUser service = apiManager.getRetrofit().create(RequestInterfaceUser.class);
            Call<Subscription> call = service.getSubscription(headers);
            call.enqueue(
                    new CustomCallback<Subscription>(this, new CustomCallback.OnResponse<Subscription>() {
                        @Override
                        public void onResponse(Subscription res) {
                            if (res != null) {
                                // The Facebook flag is copied from the user still held at response
                                // time before that user is replaced.
                                newUser.setFacebook(user.isFacebook());
                                user = newUser;
                                new Utils().setShared(MainActivity.this.getBaseContext(), res);
                                user.setSubscription(res);
                                new Utils().setShared(MainActivity.this.getBaseContext(), user);
                                // Runs before the usage card is filled; for a user with a plan it
                                // starts getAgenda asynchronously.
                                validateUser(onResumeActived);
                                nameUsage.setText(res.getPlan().getName());
                                valueUsage.setText(setSpannedbleText(MoneyTextWatcher.getCleanCurrencyString(res.getPlan().getPrice())));
                                descriptionUsage.setText(res.getPlan().getDesc());
                                // Remaining services ignore pending ones. Example: total 8, used
                                // 3, pending 2 gives diff 5 and then 3, with an alert for 3. When
                                // total equals pending, diff stays total minus used and no alert
                                // is shown; when total equals used, diff keeps its previous value.
                                if (res.getProgress().getProgress().getTotal() != res.getProgress().getProgress().getUsed()) {
                                    diff = res.getProgress().getProgress().getTotal() - res.getProgress().getProgress().getUsed();
                                    if (res.getProgress().getProgress().getTotal() != res.getProgress().getProgress().getPending()) {
                                        diff = diff - res.getProgress().getProgress().getPending();
                                        onAlertDialogMessage("Alerta de consumo.", "Ainda restam " + diff + " serviço(s) em seu plano.\nSe ainda não agendou, aproveite e faça um agendamento agora mesmo!", MainActivity.this);
                                    }
                                }
                                roundCornerProgressBar.setMax(res.getProgress().getProgress().getTotal());
                                // The bar counts pending services as consumed; with the numbers
                                // above it shows 5 of 8.
                                roundCornerProgressBar.setProgress(res.getProgress().getProgress().getUsed() + res.getProgress().getProgress().getPending());
                            } else {
                                // A null subscription keeps the current user, stores it and
                                // reloads the sheet without touching the usage card.
                                new Utils().setShared(MainActivity.this.getBaseContext(), user);
                                validateUser(onResumeActived);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            onErrorAlert(t.getMessage());
                            dismissDialog();
                        }

                        @Override
                        public void onRetry(Throwable t) {
                            // A retry repeats the request with the same refreshed user.
                            getSubscription(newUser);
                        }
                    }, false)
            );
        }
    }
}
