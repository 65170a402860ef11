package com.elnorix.materialapplication.callback;

/**
 * Receives the id and display name of the category the user chose in the drawer.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(String categoryId, String categoryName);
}
