// Stand-in for HoloEverywhere (not served by any registry): its DialogFragment, a support
// DialogFragment whose default dialog is a HoloEverywhere Dialog. getSupportActivity returns the
// host as a FragmentActivity, so any support host works, not only a HoloEverywhere Activity.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    /** Overload for HoloEverywhere hosts; the framework itself calls onAttach(Context). */
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    public FragmentActivity getSupportActivity() {
        return getActivity();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
