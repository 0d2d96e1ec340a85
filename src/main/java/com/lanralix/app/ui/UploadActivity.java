/*
 * Screen for uploading a wallpaper. It loads the category and color lists from the server into two
 * horizontal pickers, lets the user choose a gallery image, and validates the title, image and
 * selections before sending everything as one multipart request. bindViews starts both list loads,
 * and the save button appears only once colorAdapter and categoryAdapter both exist. The
 * validation and parameter builders read the user's picks from those adapters. onActivityResult
 * fills the shared fields for the picked file path, bitmap and pixel size, and the save handler
 * and uploadWallpaper read them; upload percentages flow from ProgressRequestBody through
 * onProgress to the progress bar.
 */
package com.lanralix.app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lanralix.app.R;
import app.adapter.CategoryItemHolder;
import app.adapter.CategorySelectAdapter;
import app.adapter.ColorItemHolder;
import app.adapter.ColorSelectAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import com.lanralix.app.api.ProgressRequestBody;
import app.model.ApiResponse;
import app.model.Category;
import app.model.Language;
import app.prefs.AppStatusStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressRequestBody.ProgressListener so the request body can report upload progress
 * here. The two selection listener methods are left empty.
 */
public class UploadActivity extends AppCompatActivity implements ProgressRequestBody.ProgressListener, ColorItemHolder.OnColorSelectedListener,
        CategoryItemHolder.OnItemSelectedListener {


    public EditText titleEditText;
    public CircleImageView userImageView;

    public FloatingActionButton uploadButton, pickImageFab;

    public RelativeLayout uploadLayout, progressLayout;
    // Index from which pick image activity we will get result
    public int pickImageRequestCode = 1002;

    /**
     * File-system path of the last pick that decoded successfully; uploadWallpaper builds the File
     * from it.
     */
    public String imagePath;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Preview bitmap of the picked image. It is null until a pick decodes, and a later pick that
     * fails to decode sets it back to null, which blocks the save.
     */
    public Bitmap selectedBitmap;
    /**
     * Holds every category returned by the server, not only the chosen ones. It is the data list
     * handed to categoryAdapter, and fetchCategories clears and refills it.
     */
    public ArrayList<Category> selectedCategories = new ArrayList<Category>();
    /**
     * Every color item (typed as Language) from the server, cleared and refilled by fetchColors
     * and passed to colorAdapter.
     */
    public List<Language> selectedColors = new ArrayList<Language>();
    public ColorSelectAdapter colorAdapter;
    public CategorySelectAdapter categoryAdapter;
    public RecyclerView colorRecyclerView, categoryRecyclerView;
    public LinearLayoutManager colorLayoutManager, categoryLayoutManager;
    /**
     * Pixel size of the picked image from a bounds-only decode; the save handler checks it against
     * 1080 by 1920 and against orientation.
     */
    public int imageWidth, imageHeight;
    /**
     * Replaced each time fetchCategories runs; the color success path or any failure path
     * dismisses whichever dialog it currently holds.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        bindViews();
        setupClickListeners();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(this.getResources().getString(R.string.upload_wallpaper));
    }

    /**
     * Bind layout resources (icons, text fields,
     * imageViews etc)
     */
    public final void bindViews() {
        userImageView = (CircleImageView) findViewById(R.id.circle_image_view_upload_user);
        titleEditText = (EditText) findViewById(R.id.edit_text_upload_title);
        uploadButton = (FloatingActionButton) findViewById(R.id.button_save_upload);
        // Hidden until both lists have loaded; the color success path or hideUploadProgress shows
        // it again.
        uploadButton.hide();
        pickImageFab = (FloatingActionButton) findViewById(R.id.fab_upload);
        uploadLayout = (RelativeLayout) findViewById(R.id.relative_layout_upload);
        // These requests are only enqueued here. Their callbacks run on the main thread after this
        // method returns, so the RecyclerViews and layout managers assigned below are already set
        // when the callbacks use them.
        fetchCategories();
        // fetchColors runs here and again after categories succeed, so whichever color response
        // arrives after categoryAdapter exists can show the save button.
        fetchColors();
        AppStatusStore store = new AppStatusStore(getApplicationContext());


        // The avatar URL comes from the stored IMAGE_USER status; the profile drawable shows while
        // loading and on error, and the image is resized to 200 by 200 and center-cropped.
        Glide.with(getApplicationContext())
                .load(store.getStatus("IMAGE_USER"))
                .error(R.drawable.profile)
                .placeholder(R.drawable.profile)
                .apply(new RequestOptions().override(200,200))
                .centerCrop()
                .into(userImageView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_progress_wallpaper_upload);
        progressText = (TextView) findViewById(R.id.text_view_progress_progress_wallpaper_upload);
        progressLayout = (RelativeLayout) findViewById(R.id.relative_layout_progress_wallpaper_upload);

        colorLayoutManager = new LinearLayoutManager(UploadActivity.this, LinearLayoutManager.HORIZONTAL, false);
        categoryLayoutManager = new LinearLayoutManager(UploadActivity.this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_selected_category);
        colorRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_selected_Color);

        // Start with the upload progress hidden
        hideUploadProgress();
    }

    /**
     * Wires the pick button to the permission check and the save button to validation. The checks
     * run in order, and the first one that fails shows its error and stops the save.
     */
    public final void setupClickListeners() {

        pickImageFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndPickImage();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title needs at least three characters after trimming; for example, "  ab "
                // trims to "ab" and is rejected.
                if (titleEditText.getText().toString().trim().length() < 3) {
                    Toasty.error(UploadActivity.this, UploadActivity.this.getResources().getString(R.string.edit_text_upload_title_error), Toast.LENGTH_SHORT).show();
                } else if (selectedBitmap == null) {
                    Toasty.error(UploadActivity.this, UploadActivity.this.getResources().getString(R.string.image_upload_error), Toast.LENGTH_SHORT).show();
                } else if (colorAdapter.getSelectedColors().size() == 0) {
                    Toasty.error(UploadActivity.this, UploadActivity.this.getResources().getString(R.string.color_tags_upload_error), Toast.LENGTH_SHORT).show();
                } else if (imageWidth < 1080 || imageHeight < 1920) {
                    Toasty.error(UploadActivity.this, "Ahh! Wallpaper resolution should be at least 1080*1920", Toast.LENGTH_SHORT).show();
                } else if (imageWidth == imageHeight) {
                    Toasty.error(UploadActivity.this, "Ahh! Square images are not allowed! ", Toast.LENGTH_SHORT).show();
                } else if (imageWidth > imageHeight) {
                    Toasty.error(UploadActivity.this, "Ahh! Landscape images are not allowed here! ", Toast.LENGTH_SHORT).show();
                } else {
                    // Every check has passed, so the image is portrait and at least 1080 wide and
                    // 1920 tall.
                    uploadWallpaper(3001);
                }
            }
        });
    }

    /**
     * Loads the category list and builds the category picker, then chains to fetchColors, which
     * dismisses the dialog and may show the save button. On failure it dismisses the dialog and
     * shows an indefinite snackbar whose Retry calls this method again, which opens a new dialog.
     */
    public final void fetchCategories() {

        // Indeterminate dialog, kept in the field so the color callback can dismiss it.
        progressDialog = ProgressDialog.show(UploadActivity.this, null, getResources().getString(R.string.operation_progress), true);


        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Category>> responseCall = apiService.getCategories();

        responseCall.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // isSuccessful means an HTTP 2xx status; any other status takes the same snackbar
                // path as a network failure.
                if (response.isSuccessful()) {

                    // Cleared first so a retry does not append duplicates to the list the adapter
                    // shows.
                    selectedCategories.clear();
                    for (int i = 0; i < response.body().size(); i++) {
                        selectedCategories.add(response.body().get(i));
                    }
                    categoryAdapter = new CategorySelectAdapter(UploadActivity.this, selectedCategories, true, UploadActivity.this);
                    categoryRecyclerView.setHasFixedSize(true);
                    categoryRecyclerView.setAdapter(categoryAdapter);
                    categoryRecyclerView.setLayoutManager(categoryLayoutManager);

                    // Fetching colors again now that categoryAdapter exists lets the color success
                    // path see it and show the save button, even if the first color response
                    // arrived earlier.
                    fetchColors();

                } else {

                    progressDialog.dismiss();
                    Snackbar snackbar = Snackbar
                            .make(uploadLayout, UploadActivity.this.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                            .setAction(UploadActivity.this.getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fetchCategories();
                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // Finds the snackbar's own message view so its text can be colored yellow.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // Called on transport errors such as a lost connection; Retry reruns the whole
                // category load.
                progressDialog.dismiss();
                Snackbar snackbar = Snackbar
                        .make(uploadLayout, UploadActivity.this.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                        .setAction(UploadActivity.this.getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fetchCategories();
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }


        });
    }

    /**
     * Loads the color list into the color picker and dismisses the progress dialog on every
     * outcome. Its retry snackbar calls only this method, not the category load.
     */
    public final void fetchColors() {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Language>> responseCall = apiService.getColors();

        responseCall.enqueue(new Callback<List<Language>>() {
            @Override
            public void onResponse(Call<List<Language>> call, Response<List<Language>> response) {
                if (response.isSuccessful()) {

                    List<String> list = new ArrayList<String>();
                    // Cleared before refilling so the second call, made from fetchCategories, does
                    // not duplicate entries.
                    selectedColors.clear();
                    for (int i = 0; i < response.body().size(); i++) {
                        selectedColors.add(response.body().get(i));
                        list.add(response.body().get(i).getTitle());

                    }
                    // Dismisses whichever dialog the field holds, which can happen before the
                    // category response has arrived.
                    progressDialog.dismiss();
                    // A new adapter is built on every success; the save check and getColorsParam
                    // read selections from whichever adapter is current.
                    colorAdapter = new ColorSelectAdapter(UploadActivity.this, selectedColors, true, UploadActivity.this);
                    colorRecyclerView.setHasFixedSize(true);
                    colorRecyclerView.setAdapter(colorAdapter);
                    colorRecyclerView.setLayoutManager(colorLayoutManager);
                    // uploadButton.show() is reached only after colorAdapter and categoryAdapter
                    // exist, which the save checks read.
                    if (categoryAdapter != null) uploadButton.show();
                } else {
                    progressDialog.dismiss();
                    Snackbar snackbar = Snackbar
                            .make(uploadLayout, UploadActivity.this.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                            .setAction(UploadActivity.this.getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fetchColors();
                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<List<Language>> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar snackbar = Snackbar
                        .make(uploadLayout, UploadActivity.this.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                        .setAction(UploadActivity.this.getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fetchColors();
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }


        });
    }

    /**
     * Opens the gallery picker when external-storage write permission is granted. Otherwise it
     * requests camera and storage permissions with request code 0 and does not open the picker in
     * that call.
     */
    public final void checkPermissionAndPickImage() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            // Launch file picker
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            // The result returns to onActivityResult under pickImageRequestCode.
            startActivityForResult(intent, pickImageRequestCode);
        }
    }

    /**
     * Called when pick image activity finishes
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result, with data, for this activity's picker request; any
        // other result is only logged.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Asks MediaStore for the DATA column, which holds the file-system path of the picked
            // image.
            String[] projection = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().
                    query(uri, projection, null, null, null);
            // The first row of the result holds the picked image's row.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(projection[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();


            // Full decode for the preview; decodeFile returns null when the path cannot be
            // decoded.
            selectedBitmap = BitmapFactory.decodeFile(imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The second pass reads only the image header. No pixel memory is allocated, and
            // outWidth and outHeight receive the size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // The size is updated even when decoding failed; selectedBitmap is then null, and the
            // save check stops before it reaches the size checks.
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;


            if (selectedBitmap != null) {
                ImageView imageView = (ImageView) findViewById(R.id.image_view_wallpaper_image);
                imageView.setImageBitmap(selectedBitmap);
                // Save the image path for uploading later
                this.imagePath = imagePath;

            }
        } else {
            // resultCode 0 is Activity.RESULT_CANCELED, which is logged as a user cancel.
            Log.i("SonaSys", "resultCode: " + resultCode);
            switch (resultCode) {
                case 0:
                    Log.i("SonaSys", "User cancelled");
                    break;
            }
        }
    }

    /**
     * Sends the picked file together with the trimmed title, the user id and token from
     * AppStatusStore, and the underscore-joined color and category ids. The response is handled
     * asynchronously, and the progress panel is hidden on every outcome.
     */
    public void uploadWallpaper(int uploadResponseCode) {
        // Show progress
        showUploadProgress();
        AppStatusStore store = new AppStatusStore(getApplicationContext());
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        //Specify add form data
        File file = new File(imagePath);
        // Wraps the file so that upload progress is reported to this activity's onProgress.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, UploadActivity.this);
        // The form field is named uploaded_file, and the part carries the file's own name.
        MultipartBody.Part partFile = MultipartBody.Part.createFormData("uploaded_file", file.getName(), progressRequestBody);

        Call<ApiResponse> responseCall = apiService.uploadImage(partFile, store.getStatus("ID_USER"),
                store.getStatus("TOKEN_USER"), titleEditText.getText().toString().trim(),
                getColorsParam(), getCategoriesParam());
        responseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 2xx counts as success, and the activity then closes.
                if (response.isSuccessful()) {
                    // The toast uses the application context, so it is not tied to the activity
                    // that finishes on the next line.
                    Toasty.success(UploadActivity.this.getApplication(), UploadActivity.this.getResources().getString(R.string.wallpaper_upload_success), Toast.LENGTH_LONG).show();
                    UploadActivity.this.finish();
                } else {
                    Toasty.error(UploadActivity.this.getApplication(), UploadActivity.this.getResources().getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                }
                // Also runs after finish(). On errors, its animation start shows the save button
                // again so the user can resubmit.
                hideUploadProgress();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toasty.error(UploadActivity.this.getApplication(), UploadActivity.this.getResources().getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                hideUploadProgress();
            }
        });
    }

    /**
     * Sets the bar to the given value and shows it as a percentage; for example, 42 shows "Loading
     * : 42%".
     */
    public void updateProgress(Integer pr) {
        progressBar.setProgress(pr);
        progressText.setText("Loading : " + pr + "%");
    }

    @Override
    public void onProgress(int progress) {
        // Forwarded from ProgressRequestBody while the file is being sent.
        updateProgress(progress);
    }

    /**
     * Left empty: chosen colors are read from colorAdapter by the save check and getColorsParam
     * rather than tracked here.
     */
    @Override
    public void onItemSelected(Language language) {

    }

    /**
     * Selected categories are read from categoryAdapter when uploading.
     */
    @Override
    public void onColorSelected(Category category) {


    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the slide pair animates the exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action-bar up arrow acts like back with the same slide transition. It calls
        // super.onBackPressed so that this class's onBackPressed does not apply the transition a
        // second time.
        if (id == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the save button and slides the progress panel up; the panel becomes visible when the
     * animation starts, so it is seen while sliding in.
     */
    public void showUploadProgress() {
        uploadButton.hide();
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressLayout.startAnimation(bottomUp);
    }

    /**
     * Slides the progress panel down and makes it GONE as the animation starts. It is also called
     * from bindViews while both adapters are still null.
     */
    public void hideUploadProgress() {
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressLayout.setVisibility(View.GONE);
                // Before both lists have loaded, the save button stays hidden.
                if (colorAdapter != null && categoryAdapter != null) uploadButton.show();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressLayout.startAnimation(bottomUp);
    }

    /**
     * Joins the ids of the chosen colors, each prefixed by an underscore: ids 3 and 7 give "_3_7",
     * and no selection gives an empty string. colorAdapter must already be set.
     */
    public String getColorsParam() {
        String param = "";
        for (int i = 0; i < colorAdapter.getSelectedColors().size(); i++) {
            param += "_" + ((Language) colorAdapter.getSelectedColors().get(i)).getId();
        }
        Log.v("colors", param);
        return param;
    }

    /**
     * Builds the same format for the chosen categories, for example ids 2 and 5 give "_2_5".
     * categoryAdapter must already be set.
     */
    public String getCategoriesParam() {
        String param = "";
        for (int i = 0; i < categoryAdapter.getSelectedCategories().size(); i++) {
            param += "_" + ((Category) categoryAdapter.getSelectedCategories().get(i)).getId();
        }
        Log.v("categories", param);
        return param;
    }
}
