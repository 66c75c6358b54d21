/*
 * Shows a screen of recipe, tips and inspiration cards that the user can narrow with a radio-group
 * filter, search, open for detail and sort. onCreate gathers the card views into three category
 * lists, which filterRecipe and toggleAllRecipe later show or hide, while the recommend header
 * views are toggled as one group. Search text is kept in searchQuery and applied through
 * handleSearch, which debounces typing on searchHandler. The sort choice goes to SortActivity and
 * comes back under one request code, and sortType stores it and is sent again as the starting
 * choice next time.
 */
package id.saga.bluebandcrmapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.welritix.com.R;

import java.util.ArrayList;

public class RecipeListActivity extends AppCompatActivity {

    private View listRecommend;
    private View titleRecommend;
    private View titleComplete;

    private View scrollView;
    private View panelNotFound;

    /**
     * Current sort order. Its id is sent to SortActivity as the preselected choice, and it is
     * replaced only when a result arrives with RESULT_OK.
     */
    private SortActivity.SORT_TYPE sortType = SortActivity.SORT_TYPE.DEFAULT;

    /**
     * Created while onCreate runs on the main thread, so debounced searches also run there and may
     * touch views. It holds at most one pending search because handleSearch clears it before
     * posting.
     */
    private final Handler searchHandler = new Handler();
    /**
     * Starts empty, so doSearch shows the full list until the user types.
     */
    private String searchQuery = "";

    /**
     * Filled once in onCreate. Each list is one category that filterRecipe can show on its own.
     */
    private ArrayList<CardView> listResep;
    private ArrayList<CardView> listTips;
    private ArrayList<CardView> listInspirasi;

    private View mainArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_list);

        Utils.setToolbar(this);
        findViewById(R.id.recipe_focus).requestFocus();

        SearchView searchRecipe = findViewById(R.id.recipe_search);
        // The query is cleared before the listener is attached and without submitting, so this
        // triggers no search.
        searchRecipe.setQuery("", false);
        searchRecipe.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;

                // A submit searches at once and drops any debounced search that is still waiting.
                handleSearch(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;

                // Each keystroke restarts the 500 ms delay, so typing three letters quickly runs
                // one search about 500 ms after the last one.
                handleSearch(false);
                return true;
            }
        });

        panelNotFound = findViewById(R.id.error_not_found);
        scrollView = findViewById(R.id.recipe_scroll_view);

        titleRecommend = findViewById(R.id.recipe_subtitle);
        titleComplete = findViewById(R.id.recipe_title_complete);

        listRecommend = findViewById(R.id.recipe_recommend_list);

        listResep = new ArrayList<>();
        listTips = new ArrayList<>();
        listInspirasi = new ArrayList<>();

        listResep.add(findViewById(R.id.recipe_resep_coklatpie));
        listResep.add(findViewById(R.id.recipe_resep_cookies_gandum));
        listResep.add(findViewById(R.id.recipe_resep_kentangpanggang));
        listResep.add(findViewById(R.id.recipe_resep_kuemarmer));
        listResep.add(findViewById(R.id.recipe_resep_piecoklat_kacang));

        listTips.add(findViewById(R.id.recipe_tips_pisang_gulung));

        listInspirasi.add(findViewById(R.id.recipe_inspirasi_telurceria));

        RadioGroup radioGroup = findViewById(R.id.recipe_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Buttons map to filter positions 0 to 3, and an unlisted id changes nothing.
                // Example: radioButton3 calls filterRecipe(2), which leaves only the tips card
                // visible.
                switch(checkedId) {
                    case R.id.radioButton:
                        filterRecipe(0);
                        break;
                    case R.id.radioButton2:
                        filterRecipe(1);
                        break;
                    case R.id.radioButton3:
                        filterRecipe(2);
                        break;
                    case R.id.radioButton4:
                        filterRecipe(3);
                        break;
                }
            }
        });
    }

    private void handleSearch(boolean now) {
        // Passing null removes every callback and message on this handler, so a typed search still
        // waiting is dropped before a new one is queued or run.
        searchHandler.removeCallbacksAndMessages(null);

        if (now) {
            doSearch();
        } else {
            // Debounce typing before searching
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSearch();
                }
            }, 500);
        }
    }

    private void doSearch() {
        // Only empty versus non-empty matters here. An empty query shows the scroll view, and any
        // other text shows the not-found panel instead.
        if (searchQuery.isEmpty()) {
            panelNotFound.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            panelNotFound.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * The subtitle, the complete title and the recommend list always change visibility together.
     */
    private void toggleRecommend(boolean visible) {
        titleRecommend.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleComplete.setVisibility(visible ? View.VISIBLE : View.GONE);

        listRecommend.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toggleAllRecipe(boolean visible) {
        for (CardView item : listResep) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        for (CardView item : listTips) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        for (CardView item : listInspirasi) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides everything first, then shows either the whole screen for position 0 or only the cards
     * of one category. A position outside 0 to 3 leaves listFilter null and behaves like 0.
     */
    private void filterRecipe(int position) {
        toggleRecommend(false);
        toggleAllRecipe(false);

        // Declared with a raw type so one variable can hold any of the three card lists; items are
        // cast back to CardView in the loop.
        ArrayList listFilter = null;

        switch(position) {
            case 0:
                listFilter = null;
                break;
            case 1:
                listFilter = listResep;
                break;
            case 2:
                listFilter = listTips;
                break;
            case 3:
                listFilter = listInspirasi;
                break;
        }

        if (listFilter == null) {
            toggleRecommend(true);
            toggleAllRecipe(true);
        } else {
            toggleRecommend(false);

            for (int cnt=0; cnt<listFilter.size(); cnt++) {
                CardView item = (CardView) listFilter.get(cnt);
                item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has the public View-taking signature that an android:onClick handler needs. The card's tag
     * is compared with each category code, and a null tag, an empty tag or a tag with no match
     * does nothing.
     */
    public void showDetailRecipe(final View view) {
        // The cast throws ClassCastException if a view's tag is set to an object that is not a
        // String.
        String stringTag = (String) view.getTag();

        if (stringTag == null || stringTag.isEmpty()) return;

        if (stringTag.equals(App.RECIPE_CATEGORY.RECIPE.code)) {
            gotoRecipe();
        } else if (stringTag.equals(App.RECIPE_CATEGORY.TIPS.code)) {
            gotoTips();
        } else if (stringTag.equals(App.RECIPE_CATEGORY.INSPIRATION.code)) {
            gotoInspiration();
        }
    }

    private void gotoRecipe() {
        Intent intent = new Intent(RecipeListActivity.this, RecipeDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Tips and inspiration share one detail screen, and the CATEGORY extra carries the category id
     * that tells them apart.
     */
    private void gotoTips() {
        Intent intent = new Intent(RecipeListActivity.this, TipsInspirationDetailActivity.class);
        intent.putExtra("CATEGORY", App.RECIPE_CATEGORY.TIPS.id);
        startActivity(intent);
    }

    private void gotoInspiration() {
        Intent intent = new Intent(RecipeListActivity.this, TipsInspirationDetailActivity.class);
        intent.putExtra("CATEGORY", App.RECIPE_CATEGORY.INSPIRATION.id);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sort_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.sort_action:
                showSortOption();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void showSortOption() {
        Intent intent = new Intent(RecipeListActivity.this, SortActivity.class);

        // Passes the current order so SortActivity can start from it. The same request code is
        // checked in onActivityResult.
        intent.putExtra("sort_result", sortType.id);
        startActivityForResult(intent, 29559);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without result data there is no new sort to read, so the current order is kept.
        if (data == null) return;

        if (requestCode == 29559 && resultCode == Activity.RESULT_OK) {
            // The old value is the fallback when the extra is missing, and it is used to tell
            // whether the order changed.
            SortActivity.SORT_TYPE type = sortType;


            sortType = SortActivity.SORT_TYPE.getSortCode(data.getIntExtra(
                    "sort_result", type.id));
            // sortData runs only when the order actually changed, so choosing the same option
            // again does nothing.
            if (sortType != type) sortData();
        }
    }

    private void sortData() {
    }
}
