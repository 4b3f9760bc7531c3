/*
 * Describes one navigation destination: a Fragment class, an action bar title, an optional
 * argument Bundle and back stack settings. getFragment creates the fragment by reflection the
 * first time it is called and caches it until resetFragment clears it. setTargetFragment and
 * toString both act on that cached instance. isForContentNode matches the item to a ContentNode by
 * comparing the node's keys with ids stored in the Bundle.
 */
package com.calnorel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sb.data.client.ContentNode;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

public final class NavigationItem
{
    private static final String TAG = NavigationItem.class.getSimpleName();

    /**
     * Stays null until getFragment creates an instance, and becomes null again after
     * resetFragment.
     */
    private Fragment fragment;

    private Class<? extends Fragment> fragmentClass;
    private boolean addToBackStack;
    private String actionbarTitle;
    private Bundle bundle = null;
    private String backStackName = null;

    public NavigationItem(Class<? extends Fragment> fragmentClass, String actionbarTitle)
    {
        this.actionbarTitle = "";
        this.fragmentClass = fragmentClass;
        this.actionbarTitle = actionbarTitle;
        this.addToBackStack = false;
        this.bundle = null;
    }

    public Fragment getFragment()
    {
        if (fragment == null)
        {
            try
            {
                // The fragment class needs a public no-argument constructor. On any failure the
                // error is logged and null is returned, and the next call tries again.
                fragment = fragmentClass.newInstance();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed instantiating fragment", e);
            }
        }

        return fragment;
    }

    public void resetFragment()
    {
        fragment = null;
    }


    public boolean isAddToBackStack()
    {
        return addToBackStack;
    }

    public void setAddToBackStack(boolean addToBackStack)
    {
        this.addToBackStack = addToBackStack;
    }

    public String getBackStackName()
    {
        // When no name, or an empty one, has been set, the fragment's simple class name is used
        // instead.
        if (StringUtils.isNullOrEmpty(backStackName))
        {
            return fragmentClass.getSimpleName();
        }
        else
        {
            return backStackName;
        }
    }

    public void setBackStackName(String backStackName)
    {
        this.backStackName = backStackName;
    }

    public String getActionbarTitle()
    {
        return actionbarTitle;
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    public void setBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    public void setTargetFragment(Fragment fragment, int requestCode)
    {
        // Creates the fragment first if needed, so the target is set on the same instance that
        // getFragment later returns.
        this.getFragment().setTargetFragment(fragment, requestCode);
    }

    public boolean isForContentNode(ContentNode node)
    {
        boolean returnVal = true;

        // With no node or no Bundle there is nothing to compare, so the result is false.
        if (node == null || bundle == null)
        {
            returnVal = false;
        }
        else if (fragmentClass.equals(ClassFragment.class))
        {
            // For ClassFragment, the group key's string must equal the GROUP_ID string. For
            // example, a key whose toString is "42" matches only GROUP_ID "42".
            if (node.getGroupKey() == null || !node.getGroupKey().toString().equals(bundle.getString("GROUP_ID")))
            {
                returnVal = false;
            }
        }
        else if (fragmentClass.equals(InterestFragment.class))
        {
            // For InterestFragment, the node's own key is compared with FOLDER_ID.
            if (node.getKey() == null || !node.getKey().toString().equals(bundle.getString("FOLDER_ID")))
            {
                returnVal = false;
            }
        }
        else
        {
            returnVal = false;
        }

        return returnVal;
    }

    @Override
    public String toString()
    {
        String returnVal;

        // Without an instance, the output is the class name instead, for example
        // NavigationItem{null ClassFragment}.
        if (fragment != null)
        {
            returnVal = "NavigationItem{" +
                    fragment +
                    '}';
        }
        else
        {
            returnVal = "NavigationItem{" +
                    "null " +
                    fragmentClass.getSimpleName() +
                    '}';
        }

        return returnVal;
    }
}
