/*
 * Lists the categories of a single section in a grid. onCreate reads the section from the intent.
 * setupViews binds the views and wires both swipe-to-refresh and the try-again button to
 * loadCategories, which is the one place that fetches data. The categories list is shared with the
 * adapter, so it is changed in place and the adapter is notified afterwards. Both the back key and
 * the up arrow end with the slide transition.
 */
package com.lanralix.app.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralix.app.R;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CategoryWallpaperAdapter;
import app.model.Category;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the categories of one section as cards; a card opens CategoryActivity. The section's id
 * and title come from the launching intent's extras.
 */
public class SectionActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; every reload requests this same section.
     */
    public int sectionId;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public ImageView emptyImageView;
    public LinearLayout errorLayout;
    public CategoryWallpaperAdapter adapter;
    /**
     * Handed to the adapter by reference in setupViews, so it must be cleared and filled in place,
     * never replaced.
     */
    public List<Category> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; a missing "id" reads as 0 and a missing "title"
        // as null.
        sectionId = extras.getInt("id");
        String title = extras.getString("title");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        setupViews();
        loadCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so the up arrow gets the same slide transition as the
            // back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    public final void setupViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshl_section_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_section_activity);
        emptyImageView = (ImageView) findViewById(R.id.image_view_empty);
        errorLayout = (LinearLayout) findViewById(R.id.linear_layout_page_error);
        Button tryAgainButton = (Button) findViewById(R.id.button_try_again);

        // Column count is 4 when the isTablet resource is true and 2 otherwise; 5 categories take
        // 2 rows on a tablet and 3 on a phone.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        adapter = new CategoryWallpaperAdapter(categories, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), isTablet ? 4 : 2, GridLayoutManager.VERTICAL, false));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
    }

    /**
     * Fetches the section's categories and shows exactly one of list, empty image or error.
     */
    public final void loadCategories() {
        // Clears the old items and hides all three result views before the request, so a reload
        // starts from a blank list with the spinner and the callback only has to make one view
        // visible.
        categories.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        ApiClient.getClient().create(ApiService.class).getCategoriesBySection(sectionId).enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // Every response goes to ApiClient.handleResponse first, successful or not, before
                // a view is chosen.
                ApiClient.handleResponse(SectionActivity.this, response);
                if (response.isSuccessful()) {
                    // Success with an empty list shows the empty image; a non-2xx status shows the
                    // error layout with its try-again button.
                    if (response.body().size() != 0) {
                        categories.addAll(response.body());
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // The spinner stops on every outcome; onFailure, reached on network or parsing
                // errors, also shows the error layout first.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
