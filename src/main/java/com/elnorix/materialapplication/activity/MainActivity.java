/*
 * Hosts one JokeFragment in R.id.container and a drawer whose rows retarget it. onCreate builds
 * the drawer list from the categories CacheManager already holds, so they must be cached before
 * this activity starts, since getCategories is called on what getCategoriesCached returns. The
 * fragment is placed only on a fresh start. Drawer rows and the favorites row, whose id is
 * "favorite", all end in onNavigationDrawerItemSelected, which hands the category to the fragment
 * in the container and closes the drawer.
 */
package com.elnorix.materialapplication.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorix.materialapplication.MyApplication;
import com.elnorix.materialapplication.R;
import com.elnorix.materialapplication.adapter.NavigationDrawerListAdapter;
import com.elnorix.materialapplication.callback.NavigationDrawerCallbacks;
import com.elnorix.materialapplication.fragment.JokeFragment;
import com.elnorix.materialapplication.utils.CacheManager;

/**
 * Shows JokeFragment for this app's own category, beside a drawer with the favorites row and the
 * cached categories. Choosing a row switches the fragment to that category.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerCallbacks {

    private DrawerLayout mDrawerLayout;
    private TextView mFavoritesRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationDrawerListAdapter adapter = new NavigationDrawerListAdapter(this,
                CacheManager.getInstance().getCategoriesCached().getCategories());
        // Rows report taps back through this activity; an adapter without callbacks ignores taps,
        // as MainActivityTest checks.
        adapter.setNavigationDrawerCallbacks(this);
        ((ListView) findViewById(R.id.drawer_list)).setAdapter(adapter);

        mFavoritesRow = (TextView) findViewById(R.id.favorites);
        mFavoritesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationDrawerItemSelected("favorite", getString(R.string.favorite));
            }
        });
        refreshFavorites();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container,
                    JokeFragment.newInstance(((MyApplication) getApplication()).getAppCategoryId(), null)).commit();
        }
    }

    /**
     * The fragment is found in the container, whether placed by onCreate or restored after
     * recreation; the cast holds only while nothing else is put there.
     */
    @Override
    public void onNavigationDrawerItemSelected(String categoryId, String categoryName) {
        ((JokeFragment) getFragmentManager().findFragmentById(R.id.container)).setCategoryId(categoryId, categoryName);
        mDrawerLayout.closeDrawers();
    }

    public void refreshFavorites() {
        // Rebuilt from the cache each call; e.g. with no favorites and the string "Favoritos" this
        // reads "Favoritos (0)".
        mFavoritesRow.setText(getString(R.string.favorite) + " (" + CacheManager.getInstance().getFavoritesCount() + ")");
    }

    /**
     * JokeFragment calls this after each Next tap outside favorites. Nothing else is done here.
     */
    public void next() {
    }
}
