package com.calnorel.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.ui.NavigationItem;

/**
 * An activity with a navigation drawer that shows one fragment at a time. SbActivityHelper routes
 * navigation requests from fragments to it.
 */
public interface ISbSlidingMenuActivity {

    void replaceFragment(NavigationItem navItem);

    /** Clears the back stack, then shows the item. */
    void replaceFragmentToRoot(NavigationItem navItem);

    /** Stores a value shared between fragments, e.g. "REFRESH". */
    void setValue(String key, Object value);

    Object getValue(String key);

    /** Closes the given fragment. Returns true when it was handled. */
    boolean finishFragment(Fragment fragment);

    void openNavDrawerFromHelper(Bundle bundle);

    void blockNavDrawerFromHelper(Bundle bundle);

    void openMenuCreateDeck(Bundle bundle);

    void createDeck(Bundle bundle);

    void editDeck(Bundle bundle);

    void showUpgradeActivity();

    void showSearchFragment();

    void showInviteFragment();

    void showRecents();

    void showAddClassFragment();

    void showAddInterestFragment();

    void showAddClassFragmentNoRoot();

    void showAddInterestFragmentNoRoot();
}
