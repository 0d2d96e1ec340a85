/*
 * Shows a single-column list that begins with a header row of languages and continues with one row
 * per category, fetched from the API in two chained requests. refresh clears both lists, requests
 * the languages, and starts the second request only from that callback, so the header always comes
 * before the other rows. Swipe-to-refresh, the retry button and the first showing of the page all
 * go through refresh. A failed or unsuccessful response from either request hides the list, shows
 * the error layout and stops the spinner.
 */
package app.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralix.app.R;

import app.adapter.ContentAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.Category;
import app.model.Language;
import app.model.Section;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyImage;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LinearLayout errorLayout;
    private Button retryButton;
    private  ContentAdapter adapter;
    /**
     * Picks the second request in refresh's callback: true fetches whole sections with loadItems,
     * false (its initial value) builds rows from categories with loadCategories.
     */
    private  Boolean hasSubcategories = false;
    /**
     * Languages from the first request, handed to the adapter alongside items and rebuilt from
     * empty on every refresh.
     */
    private  List<Language> subcategories = new ArrayList<>();
    private  List<Section> items = new ArrayList<>();
    /**
     * Set only after the second request succeeds, so a failed load is tried again the next time
     * the page becomes visible.
     */
    private boolean loaded;

    public CategoriesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        initViews();
        setListeners();

        // Shown before its view existed: the load skipped then runs now.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;

    }

    private void initViews() {

        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_layout_categories_fragment);
        swipeRefresh = rootView.findViewById(R.id.swipe_refreshl_categories_fragment);
        emptyImage = rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_categories_fragment);
        RelativeLayout relativeLayoutLock = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = rootView.findViewById(R.id.button_try_again);
        
        // One span per row, so every row, header included, takes the full width.
        layoutManager  = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        adapter = new ContentAdapter(items, subcategories, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void setListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark a page visible before its view exists; onCreateView loads it then.
        if (rootView == null) return;

        // Later showings after a successful load keep the current rows until the user refreshes or
        // retries.
        if (isVisibleToUser && !loaded) {
            refresh();
        }

    }

    private void refresh() {

        // Both lists are emptied and the adapter notified before the request, so rows from an
        // earlier load neither stay on screen nor get doubled when new results are appended.
        subcategories.clear();
        items.clear();
        adapter.notifyDataSetChanged();

        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // The spinner stays on across both requests; only the second callback or an error path
        // turns it off.
        swipeRefresh.setRefreshing(true);

        Call<List<Language>> call = ApiClient.getClient().create(ApiService.class).getColors();

        call.enqueue(new Callback<List<Language>>() {
            @Override
            public void onFailure(Call<List<Language>> call, Throwable throwable) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Language>> call, Response<List<Language>> response) {

                ApiClient.handleResponse(getActivity(), response);

                if (response.isSuccessful()) {

                    // With no languages no header is added, and items then holds only the rows
                    // from the second request.
                    if (response.body().size() != 0) {

                        for (int i = 0; i < response.body().size(); i++) {
                            subcategories.add(response.body().get(i));
                        }

                        // header row that shows the languages above the categories
                        Section section = new Section();
                        // Example: 4 languages and 5 categories give subcategories of size 4 and
                        // items of 6, the header with column value 2 followed by 5 category rows
                        // with column value 3.
                        section.setColumns(2);
                        items.add(section);

                    }

                    // Notified here so the header shows while the second request is still running.
                    adapter.notifyDataSetChanged();

                    // The second request starts only on this success path, so its rows never load
                    // unless the language request has succeeded first.
                    if (hasSubcategories) loadItems();
                    else loadCategories();

                }
                else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                }

            }
        });

    }

    private void loadCategories() {

        Call<List<Category>> call = ApiClient.getClient().create(ApiService.class).getCategories();

        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onFailure(Call<List<Category>> call, Throwable throwable) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                if (response.isSuccessful()) {

                    if (response.body().size() != 0) {

                        for (int i = 0; i < response.body().size(); i++) {
                            Section section = new Section();

                            // Each category becomes a Section carrying its id, image and title.
                            section.setId(response.body().get(i).getId());
                            section.setImage(response.body().get(i).getImage());
                            section.setTitle(response.body().get(i).getTitle());
                            section.setColumns(3);

                            items.add(section);
                        }

                        adapter.notifyDataSetChanged();

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    }
                    else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    // A successful but empty response still counts as loaded and shows the empty
                    // image rather than the error layout.
                    errorLayout.setVisibility(View.GONE);

                    loaded = true;

                }
                else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                // Placed after both branches so the spinner stops on success and on an HTTP error
                // alike.
                swipeRefresh.setRefreshing(false);

            }
        });

    }

    private void loadItems() {

        Call<List<Section>> call = ApiClient.getClient().create(ApiService.class).getSections();

        call.enqueue(new Callback<List<Section>>() {
            @Override
            public void onFailure(Call<List<Section>> call, Throwable throwable) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Section>> call, Response<List<Section>> response) {

                if (response.isSuccessful()) {

                    if (response.body().size() != 0) {

                        for (int i = 0; i < response.body().size(); i++) {
                            // Sections from the server are appended in the order received, after
                            // the header row if one was added.
                            items.add(response.body().get(i)) ;
                        }

                        adapter.notifyDataSetChanged();

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);

                    }
                    else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    errorLayout.setVisibility(View.GONE);

                    loaded = true;

                }
                else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                swipeRefresh.setRefreshing(false);

            }
        });

    }

}
