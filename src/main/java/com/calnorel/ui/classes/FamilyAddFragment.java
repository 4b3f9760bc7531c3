/*
 * Shows a form for typing a new family title, limits what may be typed, and reports either the
 * trimmed title or a cancel to the hosting activity through Callbacks. newInstance stores a
 * prefilled title and a high-school flag as arguments, and onCreate reads the flag into
 * mIsHighSchool. onViewCreated then uses that flag to choose which characters the filter allows,
 * which toast appears on an empty submit, and which header and hint texts are shown. mCallbacks
 * refers to the host activity between onAttach and onDetach and to a no-op implementation
 * otherwise, so clicks outside that window do nothing.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.SbInputCharacterFilter;
import com.calnorel.util.StringUtils;

/**
 * Must be hosted by an activity that implements Callbacks, which onAttach checks.
 */
public class FamilyAddFragment extends AbstractSbFragment {
    // Argument keys.
    private static final String ARG_FAMILY_TITLE = "ARG_FAMILY_TITLE";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";

    // Callbacks to the activity.
    private Callbacks mCallbacks;
    /**
     * No-op implementation used while no activity is attached, so listener code can call
     * mCallbacks without a null check.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onAddFamily(String familyTitle) {
        }

        @Override
        public void onAddFamilyCancel() {
        }
    };

    // Views.
    private EditText mFamilyTitle;
    private Button mAddButton;
    private Button mCancelButton;

    /**
     * When true, spaces are accepted in the title and the high-school header, hint and toast texts
     * are used.
     */
    private boolean mIsHighSchool;

    /**
     * Get a new instance of this fragment.
     */
    public static FamilyAddFragment newInstance(String familyTitle, boolean isHighSchool) {
        // Values go into the arguments Bundle so the framework can recreate the fragment with
        // them; a null familyTitle leaves the field empty.
        FamilyAddFragment frag = new FamilyAddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FAMILY_TITLE, familyTitle);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Standard constructor.
     */
    public FamilyAddFragment() {
        // Starts with the no-op callbacks so mCallbacks is never null before onAttach.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Hook into the {@link Activity} to receive event callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks
        if (!(activity instanceof Callbacks)) {
            // Fails as soon as the fragment is attached to a wrong host, instead of at the first
            // button click.
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as newInstance does; a missing flag reads as false.
        mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false);
    }

    /**
     * Because the instance is retained, onCreate does not run again after rotation, so
     * mIsHighSchool keeps its value while onViewCreated rebuilds the view.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_new_family, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFamilyTitle = (EditText) view.findViewById(R.id.family_title);
        mFamilyTitle.setFilters(new InputFilter[] { new SbInputCharacterFilter() {
            @Override
            protected boolean isValidChar(char letter) {
                // Letters and digits are always accepted; a space is accepted only when
                // mIsHighSchool is set.
                return Character.isLetterOrDigit(letter) || (mIsHighSchool && letter == ' ');
            }

            @Override
            protected String removeInvalidChars(String input) {
                // Example: "A 1b!" becomes "A 1b" when mIsHighSchool is true and "A1b" otherwise;
                // only ASCII letters and digits, plus the optional space, remain.
                if (mIsHighSchool) {
                    return input.replaceAll("[^a-zA-Z0-9 ]", "");
                } else {
                    return input.replaceAll("[^a-zA-Z0-9]", "");
                }
            }

        } });
        // The field is prefilled only for a non-empty title, so a null or empty argument leaves it
        // blank.
        if (getArguments() != null) {
            String familyTitle = getArguments().getString(ARG_FAMILY_TITLE);
            if (!StringUtils.isNullOrEmpty(familyTitle)) {
                mFamilyTitle.setText(familyTitle);
            }
        }
        // Selecting everything lets the first keystroke replace a prefilled title.
        mFamilyTitle.selectAll();

        mAddButton = (Button) view.findViewById(R.id.button_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check runs on the untrimmed text, while the callback receives the
                // trimmed text.
                if (!StringUtils.isNullOrEmpty(mFamilyTitle.getText())) {
                    mCallbacks.onAddFamily(mFamilyTitle.getText().toString().trim());
                } else {
                    // The toast defaults to the non-high-school message; the high-school flag in
                    // the arguments switches it.
                    int messageId = R.string.please_enter_class_number;
                    if (getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false)) {
                        messageId = R.string.please_enter_class;
                    }
                    Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mCancelButton = (Button) view.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no title; the host decides what happens next.
                mCallbacks.onAddFamilyCancel();
            }
        });

        // Only the high-school case replaces the header and hint; otherwise the texts from the
        // layout stay.
        if (mIsHighSchool) {
            TextView header = (TextView) view.findViewById(R.id.header);
            header.setText(R.string.add_class);
            TextView hint = (TextView) view.findViewById(R.id.hint);
            hint.setText(R.string.class_number_message_highschool);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing activity, so any later clicks reach the no-op
        // callbacks instead of it.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {
        /**
         * Receives the trimmed title after the add button's emptiness check.
         */
        public void onAddFamily(String familyTitle);
        /**
         * Called by the cancel button.
         */
        public void onAddFamilyCancel();
    }
}
