// Stand-in for miguelcatalan's MaterialSearchView: a small real view. It stays hidden until its
// menu item is tapped, then shows a search field (tag "search_src_text"); the IME search/done
// action hands the typed query to the listener's onQueryTextSubmit, and text changes go to
// onQueryTextChange. A submit the listener does not consume closes the search, as the library does.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Selection is immediate, with no animation; the searchOpen flag alone decides whether showSearch
 * and closeSearch act and whether text changes reach the listener.
 */
public class MaterialSearchView extends FrameLayout {
    private final EditText searchText;
    private OnQueryTextListener onQueryTextListener;
    private boolean searchOpen = false;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new EditText(context);
        searchText.setTag("search_src_text");
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchOpen) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(GONE);
    }

    private void submitQuery() {
        CharSequence query = searchText.getText();
        if (query.toString().trim().length() > 0) {
            // This and the text-change callback assume setOnQueryTextListener has run; the library
            // checks for a null listener and, on submit, just closes the search.
            if (!onQueryTextListener.onQueryTextSubmit(query.toString())) {
                closeSearch();
            }
        }
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    private void showSearch() {
        if (searchOpen) {
            return;
        }
        searchText.setText(null);
        searchOpen = true;
        setVisibility(VISIBLE);
        searchText.requestFocus();
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        searchText.setText(null);
        searchText.clearFocus();
        setVisibility(GONE);
    }

    /** Voice search needs a speech recognizer; the stand-in has none, so it shows no voice button. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    /**
     * Below Android Q the drawable is ignored; the library also sets it on older versions, through
     * reflection on TextView's cursor field.
     */
    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchText.setTextCursorDrawable(drawable);
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }
}
