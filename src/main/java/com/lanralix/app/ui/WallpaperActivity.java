/*
 * Builds the detail screen of one wallpaper from intent extras copied into public fields. It then
 * binds views, wires listeners and starts the loaders, in that order, because the listeners and
 * loaders use views that initViews binds. Each user action has one path: a user-made rating change
 * posts a vote, the favorite icon rewrites the locally stored favorites, and the download button
 * streams the file to disk before counting it on the server. The fields act as shared state:
 * toWallpaper rebuilds a list item from them, and downloadDone overwrites downloads with the
 * server's count.
 */
package com.lanralix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.lanralix.app.R;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;

import app.adapter.CommentAdapter;
import app.model.ApiResponse;
import app.model.Comment;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;
import app.prefs.FavoritesStore;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One wallpaper: its image and data, its author, the rating, the comments, the favorite toggle and
 * the download. Everything shown comes from the launching intent's extras; "from" is set when a
 * notification opened it.
 */
public class WallpaperActivity extends AppCompatActivity {

    public IInAppBillingService billingService;

    /**
     * The fields from here to trusted mirror the intent extras one to one and are read again by
     * toWallpaper; some keys differ in case, for example "userid" fills userId.
     */
    public int id;
    public String title;
    /**
     * Decides both whether the comments section is visible and whether loadComments runs; comments
     * is a separate count.
     */
    public boolean comment;
    public String thumbnail;
    public String image;
    public int userId;
    /**
     * URL of the full file that downloadWallpaper fetches; image is only what the screen displays.
     */
    public String wallpaper;
    public String color;
    public String resolution;
    public String size;
    public String user;
    public String userImage;
    public int comments;
    public String type;
    public String extension;
    public int downloads;
    public boolean premium;
    public boolean trusted;
    /**
     * Null unless the launching intent sets "from"; onBackPressed uses it to choose between a
     * normal back and opening MainActivity.
     */
    public String fromScreen;

    public RelativeLayout rootLayout;
    public ImageView imageView;
    public TextView titleText, sizeText, resolutionText, downloadsText, userText, rateText;
    public CircleImageView userImageView;
    public ImageView trustedBadge;
    public LinearLayout userLayout;
    public RatingBar ratingBar;
    public ImageView favoriteIcon;
    public Button downloadButton;
    public LinearLayout commentsLayout;
    public RecyclerView commentsRecyclerView;
    public CommentAdapter commentAdapter;
    public List<Comment> commentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        Bundle extras = getIntent().getExtras();
        // The extras bundle is required; a missing int reads as 0, a missing boolean as false and
        // a missing string as null.
        id = extras.getInt("id");
        title = extras.getString("title");
        comment = extras.getBoolean("comment");
        thumbnail = extras.getString("thumbnail");
        image = extras.getString("image");
        userId = extras.getInt("userid");
        wallpaper = extras.getString("wallpaper");
        color = extras.getString("color");
        resolution = extras.getString("resolution");
        size = extras.getString("size");
        user = extras.getString("user");
        userImage = extras.getString("userimage");
        comments = extras.getInt("comments");
        type = extras.getString("type");
        extension = extras.getString("extension");
        downloads = extras.getInt("downloads");
        premium = extras.getBoolean("premium");
        trusted = extras.getBoolean("trusted");
        fromScreen = extras.getString("from");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        setupBilling();
        initViews();
        setupListeners();
        loadRating();
        // Only the rating is always requested; comments are requested only when the "comment"
        // extra is true, which matches the hidden comments section.
        if (comment) {
            loadComments();
        }
    }

    /**
     * The view the rating snackbar hangs on.
     */
    public static View getRootView(WallpaperActivity activity) {
        // Static accessor returning the bound rootLayout; it is null if called before initViews
        // has run.
        return activity.rootLayout;
    }

    /**
     * Binds to the in-app billing service of the com.android.vending package by its action.
     * Binding is asynchronous, so onCreate goes on without waiting, and the
     * BillingServiceConnection is given this activity.
     */
    public final void setupBilling() {
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, new BillingServiceConnection(this), BIND_AUTO_CREATE);
    }

    public final void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.relative_layout_wallpaper_activity);
        imageView = (ImageView) findViewById(R.id.image_view_wallpaper_activity);
        titleText = (TextView) findViewById(R.id.text_view_wallpaper_activity_title);
        sizeText = (TextView) findViewById(R.id.text_view_wallpaper_activity_size);
        resolutionText = (TextView) findViewById(R.id.text_view_wallpaper_activity_resolution);
        downloadsText = (TextView) findViewById(R.id.text_view_wallpaper_activity_downloads);
        userLayout = (LinearLayout) findViewById(R.id.linear_layout_wallpaper_activity_user);
        userText = (TextView) findViewById(R.id.text_view_wallpaper_activity_user);
        userImageView = (CircleImageView) findViewById(R.id.circle_image_view_wallpaper_activity_user);
        trustedBadge = (ImageView) findViewById(R.id.image_view_wallpaper_activity_trusted);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar_wallpaper_activity);
        rateText = (TextView) findViewById(R.id.text_view_wallpaper_activity_rate);
        favoriteIcon = (ImageView) findViewById(R.id.image_view_wallpaper_activity_fav);
        downloadButton = (Button) findViewById(R.id.button_wallpaper_activity_download);
        commentsLayout = (LinearLayout) findViewById(R.id.linear_layout_wallpaper_activity_comments);
        commentsRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_wallpaper_activity_comments);

        // Loads the full image with the thumbnail as a quick first frame, and shows the
        // placeholder drawable until either arrives.
        Glide.with(getApplicationContext()).load(image).thumbnail(Glide.with(getApplicationContext()).load(thumbnail))
                .placeholder(R.drawable.placeholder).into(imageView);
        titleText.setText(title);
        sizeText.setText(size);
        resolutionText.setText(resolution);
        downloadsText.setText(String.valueOf(downloads));
        userText.setText(user);
        // The profile drawable stands in both while the author's picture loads and when it fails
        // or is missing.
        Glide.with(getApplicationContext()).load(userImage)
                .error(R.drawable.profile).placeholder(R.drawable.profile).into(userImageView);
        trustedBadge.setVisibility(trusted ? View.VISIBLE : View.GONE);
        // Icon state is read from the stored favorites once here; after that only toggleFavorite
        // changes it.
        favoriteIcon.setImageResource(isFavorite() ? R.drawable.ic_fav_done : R.drawable.ic_fav);

        // The adapter holds commentList by reference, so loadComments refills that same list.
        commentAdapter = new CommentAdapter(commentList, this);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentsRecyclerView.setAdapter(commentAdapter);
        commentsLayout.setVisibility(comment ? View.VISIBLE : View.GONE);
    }

    public final void setupListeners() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // fromUser filters out changes made in code, so only a user's touch sends a vote.
                if (fromUser) {
                    rateWallpaper(rating);
                }
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the author's id, name, image and trusted flag to UserActivity under the
                // keys "id", "name", "image" and "trusted".
                Intent intent = new Intent(WallpaperActivity.this, UserActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("name", user);
                intent.putExtra("image", userImage);
                intent.putExtra("trusted", trusted);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadWallpaper();
            }
        });
    }

    /**
     * Sends the vote; a guest votes as user "0". The callback keeps the rating for a retry.
     */
    public void rateWallpaper(float rating) {
        AppStatusStore store = new AppStatusStore(getApplicationContext());
        // Logged-in means the "LOGGED" status equals exactly "TRUE"; any other value, such as
        // "FALSE", sends "0" as the user id. The "TOKEN_USER" status is sent either way.
        String userId = store.getStatus("LOGGED").equals("TRUE") ? store.getStatus("ID_USER") : "0";
        ApiClient.getClient().create(ApiService.class)
                .addRate(userId, store.getStatus("TOKEN_USER"), id, rating)
                .enqueue(new WallpaperRequestCallback(this, rating));
    }

    /**
     * Shows the server's average rating, sent as the value named "rate".
     */
    public void loadRating() {
        ApiClient.getClient().create(ApiService.class).getRate(id).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    // Scans every name/value pair in the body. If several are named "rate", the
                    // last one wins; if none is, the text is left unchanged.
                    for (int i = 0; i < response.body().getValues().size(); i++) {
                        if (response.body().getValues().get(i).getName().equals("rate")) {
                            rateText.setText(response.body().getValues().get(i).getValue());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed rating load is only logged; the rate text keeps its layout default.
                Log.e("rate", "not loaded", t);
            }
        });
    }

    public void loadComments() {
        ApiClient.getClient().create(ApiService.class).getComments(id).enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                if (response.isSuccessful()) {
                    // Replaces the list instead of appending to it, so a repeated load does not
                    // duplicate comments.
                    commentList.clear();
                    commentList.addAll(response.body());
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                // Failures are only logged; the list stays as it was.
                Log.e("comments", "not loaded", t);
            }
        });
    }

    /**
     * Favorites are matched by id, as in the lists.
     */
    public boolean isFavorite() {
        // A fresh FavoritesStore reads the stored list on each call; the first entry with a
        // matching id answers true.
        for (Wallpaper favorite : new FavoritesStore(getApplicationContext()).getFavorites()) {
            if (favorite.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void toggleFavorite() {
        FavoritesStore store = new FavoritesStore(getApplicationContext());
        List<Wallpaper> favorites = store.getFavorites();
        // Copies every favorite except this wallpaper, and comparing sizes afterwards tells
        // whether it was there. For example, 3 stored with this one among them gives 2, so it is
        // removed; 3 without it gives 3, so it is appended.
        List<Wallpaper> newFavorites = new ArrayList<>();
        for (Wallpaper favorite : favorites) {
            if (!favorite.getId().equals(id)) {
                newFavorites.add(favorite);
            }
        }
        if (newFavorites.size() == favorites.size()) {
            newFavorites.add(toWallpaper());
            favoriteIcon.setImageResource(R.drawable.ic_fav_done);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_fav);
        }
        // The whole list is written back in both cases, so a toggle is one read and one write.
        store.saveFavorites(newFavorites);
    }

    /**
     * The shown wallpaper as a list item, for the favorites store.
     */
    public Wallpaper toWallpaper() {
        // Copies every extras field except fromScreen back into a Wallpaper, the reverse of the
        // reads in onCreate.
        Wallpaper item = new Wallpaper();
        item.setId(id);
        item.setTitle(title);
        item.setComment(comment);
        item.setThumbnail(thumbnail);
        item.setImage(image);
        item.setUserId(userId);
        item.setWallpaper(wallpaper);
        item.setColor(color);
        item.setResolution(resolution);
        item.setSize(size);
        item.setUser(user);
        item.setUserImage(userImage);
        item.setComments(comments);
        item.setType(type);
        item.setExtension(extension);
        item.setDownloads(downloads);
        item.setPremium(premium);
        item.setTrusted(trusted);
        return item;
    }

    /**
     * Saves the wallpaper file as id.extension in the download folder the auto wallpaper reads,
     * then counts the download on the server. A premium wallpaper needs a subscription.
     */
    public void downloadWallpaper() {
        AppStatusStore store = new AppStatusStore(getApplicationContext());
        // A premium wallpaper opens GoProActivity instead, and nothing is fetched, unless the
        // "SUBSCRIBED" status equals "TRUE"; free wallpapers skip the check.
        if (premium && !store.getStatus("SUBSCRIBED").equals("TRUE")) {
            startActivity(new Intent(WallpaperActivity.this, GoProActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            return;
        }
        // Stays disabled until downloadDone or downloadFailed re-enables it, so a second tap
        // cannot start a parallel download.
        downloadButton.setEnabled(false);
        // The DownloadFolder string is appended to the Downloads path as it stands, so any
        // separator must come from the resource. The file is named by id and extension, for
        // example 42 and "jpg" give 42.jpg.
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + getString(R.string.DownloadFolder));
        final File file = new File(folder, id + "." + extension);
        okhttp3.Request request = new okhttp3.Request.Builder().url(wallpaper).build();
        // Uses the OkHttp call factory behind the Retrofit client directly, since the body is read
        // as a raw byte stream and not as a parsed reply.
        ApiClient.getClient().callFactory().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                downloadFailed();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException so it takes the same path as a
                        // network failure.
                        throw new IOException("HTTP " + response.code());
                    }
                    // mkdirs also creates missing parents, and it returns false when the folder
                    // already exists, which is the usual case after the first download.
                    folder.mkdirs();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Copies in 8 KB chunks. read returns the number of bytes actually filled,
                        // so only that many are written, and -1 ends the loop.
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        response.close();
                    }
                    // The UI work is posted with runOnUiThread because this callback runs on an
                    // OkHttp thread, not the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadDone();
                        }
                    });
                } catch (IOException e) {
                    downloadFailed();
                }
            }
        });
    }

    /**
     * Can be called from any thread because it always posts to the UI thread; that is why the
     * OkHttp callbacks call it directly.
     */
    public void downloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setEnabled(true);
                Toasty.error(WallpaperActivity.this, getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the UI thread, reached only through the runOnUiThread post in downloadWallpaper.
     */
    public void downloadDone() {
        downloadButton.setEnabled(true);
        Toasty.success(WallpaperActivity.this, getResources().getString(R.string.wallpaper_download_done), Toast.LENGTH_SHORT).show();
        ApiClient.getClient().create(ApiService.class).addDownload(id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // The server answers with the new download count.
                if (response.isSuccessful()) {
                    // Replaces the local count instead of incrementing it, and the text is redrawn
                    // from that value.
                    downloads = response.body();
                    downloadsText.setText(String.valueOf(downloads));
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                // A failed count leaves the file saved and the shown count unchanged.
                Log.e("download", "not counted", t);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it follows the same "from" rule and
        // transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification there is no list behind this screen, so MainActivity opens.
        if (fromScreen == null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        } else {
            // Any non-null "from" value leads here, whatever it holds; finish() removes this
            // screen, so going back from MainActivity does not return to it.
            startActivity(new Intent(WallpaperActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            finish();
        }
    }
}
