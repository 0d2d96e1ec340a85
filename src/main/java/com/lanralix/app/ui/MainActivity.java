/*
 * MainActivity is the main screen. It hosts a seven-page ViewPager driven by a tab bar, a
 * navigation drawer whose header shows login state, a search view, and a floating button that
 * opens uploads. Login, rating, subscription and auto-wallpaper flags are read from AppStatusStore
 * or a SharedPreferences file, and they decide which menu items, header widgets and dialogs
 * appear. Billing binds the billing service and a BillingProcessor, and each reload writes
 * SUBSCRIBED back to the store. onCreate's order matters: navigationView must be set before
 * setupTabs reads its header, setupTabs must assign the views before setupClickListeners uses
 * them, and billingServiceConnection must exist before setupBilling binds with it.
 */
package com.lanralix.app.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.lanralix.app.R;
import com.lanralix.app.RefreshDataWorker;
import app.prefs.AppStatusStore;
import app.follow.CategoriesFragment;
import app.follow.FavoritesFragment;
import app.follow.FollowFragment;
import app.follow.HomeFragment;
import app.follow.MeFragment;
import com.lanralix.app.views.fragments.PopularFragment;
import app.follow.RandomWallpapersFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import devlight.io.library.ntb.NavigationTabBar;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own drawer listener, so every drawer tap arrives in
 * onNavigationItemSelected. Most views are public fields assigned in setupTabs, and later methods
 * read them without null checks.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Passed as-is to the BillingProcessor constructor in setupBilling.
     */
    public static final String developerPayload = null;
    /**
     * Backing list for MainPagerAdapter. The inner adapter adds to and reads this outer list, so
     * the adapter position equals the list index.
     */
    public final List<Fragment> fragments = new ArrayList();
    /**
     * Read by MainPagerAdapter.getPageTitle. Nothing in this class adds to it.
     */
    public final List<String> tabTitles = new ArrayList();
    public ConsentForm consentForm;
    public BillingProcessor billingProcessor;
    /**
     * Set to true in the handler's b() callback, then reloadBilling runs. Nothing in this class
     * reads it.
     */
    public boolean purchaseHistoryRestored;
    /**
     * Written by BillingServiceConnection: the bound interface on connect, null on disconnect. Any
     * reader must allow for null, including before the first connection.
     */
    public IInAppBillingService billingService;
    /**
     * Created in onCreate just before setupBilling, which passes it to bindService.
     */
    public ServiceConnection billingServiceConnection;
    /**
     * Kept as fields, separate from the pager list, so onResume and logout can call
     * checkLoginStatus and loadLoginState on these two pages directly.
     */
    public FollowFragment mainFragment;
    public MeFragment meFragment;
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    public FloatingActionButton fab;
    public NavigationView navigationView;
    public TextView navUserNameView;
    public CircleImageView navProfileImage;
    public ImageView googleIconView, facebookIconView;
    public MaterialSearchView searchView;
    public Button loginButton, logoutButton;
    public Dialog subscribeDialog;
    public Dialog dailyWallpaperDialog;
    public TextView goProTextView;
    public TextView autoWallTextView;
    public Spinner timingSpinner, optionSpinner;
    /**
     * Set just before LoginActivity is launched. onResume consumes it once to refresh the
     * login-dependent pages, then clears it.
     */
    public Boolean loginRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One store instance is used for the SUBSCRIBED check below. The other methods each build
        // their own instance when they need one.
        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title starts as "Latest" because setupTabs opens on page 0. Later the page listener
        // keeps the title in step with the page.
        getSupportActionBar().setTitle("Latest");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle
                = new ActionBarDrawerToggle(
                MainActivity.this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer, and syncState draws the toolbar icon to match the
        // drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu drawerMenu = navigationView.getMenu();
        // SUBSCRIBED is written as "TRUE" or "FALSE" by reloadBilling. This check sees only the
        // value stored when the activity is created, so a new purchase changes the drawer on the
        // next creation. Subscribers lose Go Pro and gain Daily Wallpaper. Others keep Go Pro at
        // its menu default and have Daily Wallpaper hidden.
        if (appStatusStore.getStatus("SUBSCRIBED").equals("TRUE")) {
            drawerMenu.findItem(R.id.nav_go_pro).setVisible(false);
            drawerMenu.findItem(R.id.daily_wallpaper).setVisible(true);
        } else {
            drawerMenu.findItem(R.id.daily_wallpaper).setVisible(false);
        }
        // Must come before setupClickListeners: fab, loginButton and logoutButton are first
        // assigned inside setupTabs.
        setupTabs();
        setupClickListeners();
        fetchFirebaseToken();
        // Created before setupBilling because bindService needs this connection to fill
        // billingService.
        billingServiceConnection = new BillingServiceConnection(this);
        setupBilling();
        setupConsent();
        // Logs the hash of each signing certificate
        try {
            // Both empty catches below let a missing package or a missing digest algorithm skip
            // the logging without stopping onCreate.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lanralix.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When billingProcessor.a returns true the result goes no further. When it returns false,
        // normal activity-result handling runs. setupBilling has to run first or this dereferences
        // null.
        if (!billingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses unwind in priority order: an open search closes first, then an open drawer,
        // and only after that may the activity leave.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                final AppStatusStore appStatusStore = new AppStatusStore(
                        getApplicationContext());
                // Once NOT_RATE is "TRUE" the back press just leaves normally. Otherwise the
                // rating dialog takes the place of the back action.
                if (appStatusStore.getStatus("NOT_RATE").equals("TRUE")) {
                    super.onBackPressed();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Rate Our App");
                    builder.setMessage("If you love our application ,please take a moment to rate it .");
                    builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NOT_RATE is saved before the store is opened, so the prompt stays
                            // off even if neither store link can be opened.
                            appStatusStore.saveString("NOT_RATE", "TRUE");
                            final String packageName
                                    = getApplication().getPackageName();
                            // The market: link opens the store app. If no activity can handle it,
                            // the catch opens the same details page over http.
                            try {
                                MainActivity.this.startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                MainActivity.this.startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    });
                    // The dismiss listener below also finishes the activity. An AlertDialog button
                    // dismisses the dialog after its click, so every button, as well as dismissing
                    // by back or an outside tap, ends by finishing MainActivity.
                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    });
                    // Saves the flag without opening the store. The activity still closes through
                    // the dismiss listener.
                    builder.setNeutralButton("Don’t ask again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appStatusStore.saveString("NOT_RATE", "TRUE");
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MainActivity.this.finish();
                        }
                    });
                    builder.setIcon(R.drawable.star_on);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is assigned in setupTabs, which onCreate runs before the options menu is
        // first built.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only action_pro is handled here, and the item is still passed on to the superclass.
        if (itemId == R.id.action_pro) {
            showSubscribeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppStatusStore appStatusStore = new AppStatusStore(
                getApplicationContext());
        // The pro action is hidden only when SUBSCRIBED is "TRUE". Otherwise it keeps its
        // visibility from the menu resource.
        if (appStatusStore.getStatus("SUBSCRIBED").equals("TRUE")) {
            menu.findItem(R.id.action_pro).setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppStatusStore appStatusStore = new AppStatusStore(
                getApplicationContext());
        // Redraws the drawer header from the stored login each time the activity returns to the
        // foreground. That way a login made in LoginActivity shows up without recreating this
        // screen.
        if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
            navUserNameView.setText(appStatusStore.getStatus("NAME_USER"));
            Glide.with(getApplicationContext())
                    .load(appStatusStore.getStatus("IMAGE_USER"))
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .apply(new RequestOptions()
                            .override(200, 200))
                    .dontAnimate()
                    .into(navProfileImage);
            // Only the sign-in type equal to "google" shows the first icon. Any other stored type
            // shows the other icon instead.
            if (appStatusStore.getStatus("TYPE_USER").equals("google")) {
                googleIconView.setVisibility(View.VISIBLE);
                facebookIconView.setVisibility(View.GONE);
            } else {
                googleIconView.setVisibility(View.GONE);
                facebookIconView.setVisibility(View.VISIBLE);
            }
            logoutButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            // When logged out, both provider icons show next to the login button, and the profile
            // image falls back to the bundled placeholder.
            navUserNameView.setText(getResources().getString(R.string.please_login));
            Glide.with(getApplicationContext())
                    .load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .apply(new RequestOptions()
                            .override(200, 200))
                    .dontAnimate()
                    .into(navProfileImage);
            logoutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            googleIconView.setVisibility(View.VISIBLE);
            facebookIconView.setVisibility(View.VISIBLE);
        }
        // Runs only after this screen itself launched LoginActivity. The two pages reload their
        // login state once, and clearing the flag stops later resumes from repeating it.
        if (loginRequested) {
            meFragment.loadLoginState();
            mainFragment.checkLoginStatus();
            loginRequested = false;
        }
    }

    public final void fetchFirebaseToken() {
        // Subscribes the device to the "wallpaper" messaging topic. The instance token fetched
        // next is only logged.
        FirebaseMessaging
                .getInstance()
                .subscribeToTopic("wallpaper");
        FirebaseInstanceId
                .getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token task is logged with its exception and then ignored, and
                        // it does not affect the rest of the screen.
                        if (!task.isSuccessful()) {
                            Log.e("MainActivity ----- : ", "getInstanceId failed", task.getException());

                            return;
                        }
                        String token = task.getResult().getToken();
                        Log.d("MainActivity ----- : ", token);

                    }

                });
    }

    public void setupClickListeners() {
        // A logged-out tap does not open uploads. It flags loginRequested and sends the user to
        // LoginActivity, and onResume then refreshes the pages on return.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStatusStore appStatusStore = new AppStatusStore(
                        getApplicationContext());
                if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
                    Intent intent = new Intent(getApplicationContext(), UploadActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    loginRequested = true;
                    Intent intent = new Intent(
                            MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Logout runs at once, with no confirmation.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Login works the same way as the logged-out FAB branch: the flag is set before leaving,
        // so onResume acts on return.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginRequested = true;
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupBilling() {
        // Binds the billing service with an explicit package plus action intent. BIND_AUTO_CREATE
        // starts the service if it is not running, and the connection then fills billingService.
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingServiceConnection, BIND_AUTO_CREATE);
        BillingProcessor.isIabServiceAvailable(this);
        // The handler's callbacks run on this activity and call reloadBilling, which needs
        // billingProcessor to be assigned. The final j() call below is made on the processor just
        // built.
        billingProcessor = new BillingProcessor(
                MainActivity.this,
                "YOUR_LICENSE_KEY",
                developerPayload,
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void a() {
                        // Both owned lists are only logged. The subscription state itself is
                        // decided in reloadBilling.
                        List<String> listOfOwnedItems = MainActivity.this
                                .billingProcessor.h();
                        for (String ownedItem : listOfOwnedItems) {
                            Log.d("iabv3", "Owned Managed Product: " + ownedItem);
                        }
                        List<String> listOfOwnedSubscriptions = MainActivity.this
                                .billingProcessor.i();
                        for (String ownedSubscription : listOfOwnedSubscriptions) {
                            Log.d("iabv3", "Owned Subscription: " + ownedSubscription);
                        }
                        // Stores SUBSCRIBED from the processor's current view whenever the a()
                        // callback fires.
                        reloadBilling();
                    }

                    @Override
                    public void onProductPurchased(String id, TransactionDetails details) {
                        // After a purchase, SplashActivity is started and this screen finishes, so
                        // the new subscription state is applied when the activity is next created.
                        Intent i = new Intent(MainActivity.this, SplashActivity.class);
                        startActivity(i);
                        finish();
                        reloadBilling();

                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {

                    }

                    @Override
                    public void b() {
                        // Marks the b() callback as seen before refreshing the stored subscription
                        // flag.
                        MainActivity.this.purchaseHistoryRestored = true;
                        reloadBilling();
                    }
                });

        billingProcessor.j();
    }

    public final void setupConsent() {
        // Below KitKat the consent flow is skipped completely, and no consent status is set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String publisherId = getResources().getString(R.string.publisher_id);
        // The update is keyed by the publisher id from resources. The result arrives
        // asynchronously in one of the two callbacks below.
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("MainActivity ----- : ", "onConsentInfoUpdated");
                // Known answers are stored again as they are. Only UNKNOWN needs a decision: users
                // in the EEA or at an unknown location get the form, and everyone else is set to
                // PERSONALIZED.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d("MainActivity ----- : ", "PERSONALIZED");
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        break;
                    case NON_PERSONALIZED:
                        Log.d("MainActivity ----- : ", "NON_PERSONALIZED");
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        break;
                    case UNKNOWN:
                        Log.d("MainActivity ----- : ", "UNKNOWN");
                        if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                            // If the resource string is not a valid URL, the exception is printed
                            // and privacyUrl stays null when it is passed to the form builder.
                            URL privacyUrl = null;
                            try {
                                String url = getResources().getString(R.string.policy_privacy_url);
                                privacyUrl = new URL(url);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            // The form offers both personalized and non-personalized choices. Its
                            // closed and error callbacks only log, so no status is stored from
                            // this listener.
                            consentForm = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            Log.d("MainActivity ----- : ", "onConsentFormLoaded");
                                            // The form is shown only once it has loaded. load()
                                            // below starts the loading.
                                            showConsentForm();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            Log.d("MainActivity ----- : ", "onConsentFormOpened");
                                        }

                                        @Override
                                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            Log.d("MainActivity ----- : ", "onConsentFormClosed");
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            Log.d("MainActivity ----- : ", "onConsentFormError");
                                            Log.d("MainActivity ----- : ", errorDescription);
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();
                            consentForm.load();
                        } else {
                            // Outside the EEA-or-unknown case, PERSONALIZED is stored without
                            // asking.
                            Log.d("MainActivity ----- : ", "PERSONALIZED else");
                            ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d("MainActivity ----- : ", "onFailedToUpdateConsentInfo");
                Log.d("MainActivity ----- : ", errorDescription);
            }
        });
    }

    public final void setupTabs() {
        // These lookups set the fields that setupClickListeners, onCreateOptionsMenu and onResume
        // use later.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        meFragment = new MeFragment();
        mainFragment = new FollowFragment();
        viewPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
        // A limit of 100 is far above the six neighbours a seven-page pager can have. Every page
        // stays alive once created, so the page fragments keep their views while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(100);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // The order added here sets the pager positions 0 to 6. The tab models below and the title
        // switch in onPageSelected use the same order, so reordering pages means changing all
        // three.
        pagerAdapter.addFragment(new HomeFragment());
        pagerAdapter.addFragment(new PopularFragment());
        pagerAdapter.addFragment(mainFragment);
        pagerAdapter.addFragment(new RandomWallpapersFragment());
        pagerAdapter.addFragment(new CategoriesFragment());
        pagerAdapter.addFragment(new FavoritesFragment());
        pagerAdapter.addFragment(meFragment);
        // All pages are added before the adapter is attached, so the pager sees the full count of
        // seven at once.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        getResources().getStringArray(R.array.default_preview);
        final NavigationTabBar navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        // One model per page, in pager order. Every page after Follow reuses the third tab colour,
        // and Latest and Me share the first.
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_home),
                        Color.parseColor(getString(R.color.tab_bg_1)))
                        .title("Latest")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_fire),
                        Color.parseColor(getString(R.color.tab_bg_2)))
                        .title("Popular")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_following),
                        Color.parseColor(getString(R.color.tab_bg_3)))
                        .title("Follow")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_shuffle),
                        Color.parseColor(getString(R.color.tab_bg_3)))
                        .title("Random")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_categories),
                        Color.parseColor(getString(R.color.tab_bg_3)))
                        .title("Categories")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_favorite),
                        Color.parseColor(getString(R.color.tab_bg_3)))
                        .title("Favorites")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_user),
                        Color.parseColor(getString(R.color.tab_bg_1)))
                        .title("Me")
                        .build()
        );

        navigationTabBar.setModels(models);
        // Links the bar to the pager starting at index 0, so tapping a tab changes the page and
        // swiping moves the bar.
        navigationTabBar.setViewPager(viewPager, 0);
        navigationTabBar.setBehaviorEnabled(true);
        // Selecting a tab clears any badge on that tab's model.
        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(final NavigationTabBar.Model model, final int index) {
                model.hideBadge();
            }

            @Override
            public void onEndTabSelected(final NavigationTabBar.Model model, int index) {

            }
        });
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the toolbar title matched to the page index. For example, swiping to position
            // 4 sets "Categories". An index outside 0 to 6 leaves the title unchanged.
            @Override
            public void onPageSelected(final int position) {
                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle("Latest");
                        break;
                    case 1:
                        getSupportActionBar().setTitle("Popular");
                        break;
                    case 2:
                        getSupportActionBar().setTitle("Follow");
                        break;
                    case 3:
                        getSupportActionBar().setTitle("Random");
                        break;
                    case 4:
                        getSupportActionBar().setTitle("Categories");
                        break;
                    case 5:
                        getSupportActionBar().setTitle("Favorites");
                        break;
                    case 6:
                        getSupportActionBar().setTitle("Me");
                        break;
                }
            }
        });

        // Header views come from header 0 of the navigation view, which onCreate assigned before
        // calling setupTabs.
        View headerView = navigationView.getHeaderView(0);
        navUserNameView = (TextView) headerView.findViewById(R.id.text_view_name_nave_header);
        navProfileImage = headerView.findViewById(R.id.circle_image_view_profile_nav_header);
        googleIconView = headerView.findViewById(R.id.image_view_google_nav_header);
        facebookIconView = headerView.findViewById(R.id.image_view_facebook_nav_header);
        loginButton = (Button) headerView.findViewById(R.id.button_login_nav_header);
        logoutButton = (Button) headerView.findViewById(R.id.button_logout_nav_header);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(true);
        searchView.setCursorDrawable(R.drawable.color_cursor_white);
        // Typing does nothing. Submitting opens SearchActivity with the text in the "query" extra,
        // and returning false lets the search view apply its own submit handling.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                i.putExtra("query", query);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                return false;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Exactly one branch matches the id. Every item, including exit, then closes the drawer.
        int itemId = menuItem.getItemId();
        Intent i;
        if (itemId == R.id.nav_settings) {
            i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (itemId == R.id.nav_help) {
            i = new Intent(getApplicationContext(), SupportActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (itemId == R.id.nav_policy) {
            i = new Intent(getApplicationContext(), PolicyActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (itemId == R.id.nav_share) {
            final String packageName = getApplication().getPackageName();
            // The shared text is the app name plus a store web link built from the running package
            // name, so it stays right if the package is renamed.
            String message = "Download " + getString(R.string.app_name) + " From : " + " http://play.google.com/store/apps/details?id=" + packageName;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
        } else if (itemId == R.id.nav_rate) {
            final String packageName = getApplication().getPackageName();
            // Same fallback as the rate dialog: the market: scheme first, then the http page if no
            // app can open it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else if (itemId == R.id.nav_go_pro) {
            i = new Intent(MainActivity.this, GoProActivity.class);
            startActivity(i);
        } else if (itemId == R.id.nav_upload) {
            // Same login gate as the FAB: upload when logged in, otherwise flag loginRequested and
            // open LoginActivity.
            AppStatusStore appStatusStore = new AppStatusStore(
                    getApplicationContext());
            if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
                i = new Intent(getApplicationContext(), UploadActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else {
                loginRequested = true;
                i = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(i);
            }
        } else if (itemId == R.id.daily_wallpaper) {
            showDailyWallpaperDialog();
        } else if (itemId == R.id.nav_exit) {
            // finish() runs and then the drawer is still closed below. Returning true marks the
            // item as handled.
            finish();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Clears every stored user key, including the daily-wallpaper flag, then redraws the header
     * with the same two-branch logic as onResume and refreshes the two login-aware pages.
     */
    public void logout() {
        AppStatusStore appStatusStore = new AppStatusStore(
                getApplicationContext());
        appStatusStore.remove("ID_USER");
        appStatusStore.remove("SALT_USER");
        appStatusStore.remove("TOKEN_USER");
        appStatusStore.remove("NAME_USER");
        appStatusStore.remove("TYPE_USER");
        appStatusStore.remove("USERN_USER");
        appStatusStore.remove("IMAGE_USER");
        appStatusStore.remove("LOGGED");
        appStatusStore.remove("DAILY_WALL");
        // This reads LOGGED after it was removed above, so the header shows whatever state the
        // store now reports.
        if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
            navUserNameView.setText(appStatusStore.getStatus("NAME_USER"));
            Glide.with(getApplicationContext())
                    .load(appStatusStore.getStatus("IMAGE_USER"))
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .apply(new RequestOptions()
                            .override(200, 200))
                    .dontAnimate()
                    .into(navProfileImage);
            if (appStatusStore.getStatus("TYPE_USER").equals("google")) {
                googleIconView.setVisibility(View.VISIBLE);
                facebookIconView.setVisibility(View.GONE);
            } else {
                googleIconView.setVisibility(View.GONE);
                facebookIconView.setVisibility(View.VISIBLE);
            }
            logoutButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            navUserNameView.setText(getResources().getString(R.string.please_login));
            Glide.with(getApplicationContext())
                    .load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .apply(new RequestOptions()
                            .override(200, 200))
                    .dontAnimate()
                    .into(navProfileImage);
            logoutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            googleIconView.setVisibility(View.VISIBLE);
            facebookIconView.setVisibility(View.VISIBLE);
        }
        // Refreshed here directly rather than through loginRequested, because no other activity is
        // started.
        meFragment.loadLoginState();
        mainFragment.checkLoginStatus();
        Toast.makeText(getApplicationContext(), getString(R.string.message_logout), Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the flag that onResume consumes, for callers that start the login flow themselves.
     */
    public void markLoginRequested() {
        loginRequested = true;
    }

    /**
     * Builds a fresh dialog each time it is called. Spinner choices are saved to the "status_app"
     * preferences as soon as they are picked, and the text view turns periodic wallpaper work on
     * or off.
     */
    public void showDailyWallpaperDialog() {
        // The positions in these arrays are the stored values. For timings, 0 is hourly, 1 is
        // daily and 2 is weekly, which matches the branches that build the work requests.
        String[] timings = new String[]{"Every Hour", "Every Day", "Every Week"};
        String[] options = new String[]{"Home & Lock", "Home", "Lock"};
        final SharedPreferences sharedPreferences = getSharedPreferences("status_app", MODE_PRIVATE);
        dailyWallpaperDialog = new Dialog(this);
        dailyWallpaperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailyWallpaperDialog.setCancelable(true);
        dailyWallpaperDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dailyWallpaperDialog.setContentView(R.layout.dialog_daily_wallpaper);
        autoWallTextView = (TextView) dailyWallpaperDialog.findViewById(R.id.text_view_auto_wall);
        RelativeLayout autoWallLayout = (RelativeLayout) dailyWallpaperDialog.findViewById(R.id.rl_auto_wall);
        optionSpinner = (Spinner) dailyWallpaperDialog.findViewById(R.id.wallpaper_option);
        timingSpinner = (Spinner) dailyWallpaperDialog.findViewById(R.id.wallpaper_timing);
        ArrayAdapter timingSpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, timings);
        ArrayAdapter optionSpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
        timingSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timingSpinner.setAdapter(timingSpinnerAdapter);
        optionSpinner.setAdapter(optionSpinnerAdapter);
        // With nothing stored, timing starts at 1 (Every Day) and option at 0 (Home & Lock). These
        // are the same defaults that onNothingSelected writes back.
        timingSpinner.setSelection(sharedPreferences.getInt("autoWallpaperTime", 1));
        optionSpinner.setSelection(sharedPreferences.getInt("autoWallpaperOption", 0));
        timingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved on every pick with apply(), which writes in the background without
                // blocking the UI.
                sharedPreferences.edit().putInt("autoWallpaperTime", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sharedPreferences.edit().putInt("autoWallpaperTime", 1).apply();
            }
        });

        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sharedPreferences.edit().putInt("autoWallpaperOption", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sharedPreferences.edit().putInt("autoWallpaperOption", 0).apply();
            }
        });

        // The label shows the stored DAILY_WALL flag when the dialog opens. The click handler
        // below keeps it updated afterwards.
        if (sharedPreferences.getBoolean("DAILY_WALL", false))
            autoWallTextView.setText("Auto Wallpaper Enabled");
        else
            autoWallTextView.setText("Auto Wallpaper Disabled");

        autoWallTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());

                // Only the disabled state tries to enable. When it succeeds it returns early. A
                // failed enable falls through to the toast and then to the same disable steps that
                // an enabled tap runs.
                if (!sharedPreferences.getBoolean("DAILY_WALL", false)) {
                    // The download folder path is the public Downloads directory with the resource
                    // folder string appended directly.
                    String ExternalStorageDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + getString(R.string.DownloadFolder);
                    File downloads = new File(ExternalStorageDirectoryPath);
                    // listFiles returns null if the path does not exist or is not a directory. In
                    // that case the try is skipped and the error toast shows.
                    File[] wallpapers = downloads.listFiles();
                    if (wallpapers != null) {
                        Log.e(("Dir" + wallpapers.length), ("is" + ExternalStorageDirectoryPath));
                        try {
                            // Throws when the folder holds no wallpapers
                            new Random().nextInt(wallpapers.length);
                            PeriodicWorkRequest wallWork;
                            // An empty folder never reaches this point: with 0 files, nextInt(0)
                            // throws IllegalArgumentException and the catch falls through to the
                            // toast. Otherwise, timing value 1 builds a 1-day request.
                            if (appStatusStore.readInt("autoWallpaperTime") == 0) {
                                WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> workBuilder = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, 1L, TimeUnit.HOURS);
                                // Work tagged "auto" is cancelled before the new request is
                                // enqueued, so only one periodic auto-wallpaper job exists at a
                                // time.
                                WorkManager.getInstance().cancelAllWorkByTag("auto");
                                workBuilder.addTag("auto");
                                wallWork = workBuilder.build();
                                WorkManager.getInstance().enqueue(wallWork);
                            } else if (appStatusStore.readInt("autoWallpaperTime") == 1) {
                                WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> workBuilder = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, 1L, TimeUnit.DAYS);
                                WorkManager.getInstance().cancelAllWorkByTag("auto");
                                workBuilder.addTag("auto");
                                wallWork = workBuilder.build();
                                WorkManager.getInstance().enqueue(wallWork);
                            } else if (appStatusStore.readInt("autoWallpaperTime") == 2) {
                                WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> workBuilder = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, 7L, TimeUnit.DAYS);
                                WorkManager.getInstance().cancelAllWorkByTag("auto");
                                workBuilder.addTag("auto");
                                wallWork = workBuilder.build();
                                WorkManager.getInstance().enqueue(wallWork);
                            }

                            // The flag and the label switch to enabled only after the timing
                            // branches above have run.
                            sharedPreferences.edit().putBoolean("DAILY_WALL", true).apply();
                            autoWallTextView.setText("Auto Wallpaper Enabled");
                            return;
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    // This toast appears when the folder is missing or empty. The code then
                    // continues into the disable steps, so the flag stays false.
                    Toasty.error(dailyWallpaperDialog.getContext(), "Download some wallpapers before enabling auto wallpapers!", Toast.LENGTH_SHORT).show();
                }

                // Reached when turning off an enabled feature or after a failed enable. Both cases
                // cancel the tagged work and store false.
                WorkManager.getInstance().cancelAllWorkByTag("auto");
                sharedPreferences.edit().putBoolean("DAILY_WALL", false).apply();
                autoWallTextView.setText("Auto Wallpaper Disabled");

            }
        });
        // The dialog is cancelable, so an outside tap still closes it. The back key is dismissed
        // here by hand.
        dailyWallpaperDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dailyWallpaperDialog.dismiss();
                }
                // Returning true consumes every key event while the dialog is open, not only back.
                return true;
            }
        });
        dailyWallpaperDialog.show();
    }

    /**
     * Like the daily dialog, this creates a new dialog on each call and stores it in a field that
     * its click and key listeners use.
     */
    public void showSubscribeDialog() {
        subscribeDialog = new Dialog(this);
        subscribeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so an outside tap does not close it. Only the back key, handled below,
        // or the Go Pro text can dismiss it.
        subscribeDialog.setCancelable(false);
        subscribeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subscribeDialog.setContentView(R.layout.dialog_subscribe);
        goProTextView = (TextView) subscribeDialog.findViewById(R.id.text_view_go_pro);
        goProTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeDialog.dismiss();
                startActivity(new Intent(MainActivity.this, GoProActivity.class));
            }
        });
        // Back dismisses the dialog, and returning true swallows every other key as well.
        subscribeDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    subscribeDialog.dismiss();
                }
                return true;
            }
        });
        subscribeDialog.show();
    }

    public final void showConsentForm() {
        // consentForm is only set in the UNKNOWN branch of setupConsent, so the null check covers
        // any other path.
        if (consentForm != null) {
            Log.d("MainActivity ----- : ", "show ok");
            consentForm.show();
        }
    }

    public final void reloadBilling() {
        // Stores "TRUE" only when the processor reports the subscription product as active, and
        // "FALSE" otherwise. onCreate and onPrepareOptionsMenu read this value.
        new AppStatusStore(getApplicationContext()).saveString("SUBSCRIBED", billingProcessor.isSubscribed("com.lanralix.app.subs") ? "TRUE" : "FALSE");
        billingProcessor.j();
    }

    /**
     * An inner class, so it shares the activity's fragments and tabTitles lists rather than
     * keeping its own.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the title at the same index as the page in tabTitles.
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(final int position) {
            // Returns the fragment instance that was added, not a new one. This is why the pages
            // built in setupTabs are the same objects held in meFragment and mainFragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Only appends to the shared list. It does not notify the pager, so every page is added
         * before setAdapter.
         */
        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }
}
